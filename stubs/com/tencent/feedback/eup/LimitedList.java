/* Stand-in for the crash SDK's bounded list: keeps the last limit elements added, dropping the oldest. */
package com.tencent.feedback.eup;

import java.util.LinkedList;

public class LimitedList<T> extends LinkedList<T> {
    private final int limit;

    public LimitedList(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(T element) {
        super.add(element);
        while (size() > limit) {
            removeFirst();
        }
        return true;
    }
}
