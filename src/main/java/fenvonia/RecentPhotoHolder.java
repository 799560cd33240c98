/*
 * Wraps one stRecentPhoto in a public mutable field that stays null unless set.
 */
package fenvonia;

public final class RecentPhotoHolder {

    public RecentPhotoHolder() {
    }

    public RecentPhotoHolder(stRecentPhoto value) {
        this.value = value;
    }

    public stRecentPhoto value;
}
