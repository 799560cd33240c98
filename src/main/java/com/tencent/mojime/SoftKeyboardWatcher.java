/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible display frame on each global layout pass, and tells registered listeners of
 * each change. The constructor registers with the view's tree observer right away. keyboardVisible
 * holds the last known state, so listeners hear only transitions, and the height is saved when the
 * keyboard is shown.
 */
package com.tencent.mojime;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener
{
    public interface KeyboardListener
    {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View rootView;

    /**
     * Last height passed to onKeyboardShown; 0 until the first show and kept after hiding.
     */
    private int keyboardHeight;

    private boolean keyboardVisible;

    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();

    public SoftKeyboardWatcher(View view)
    {
        this(view, false);
    }

    public SoftKeyboardWatcher(View view, boolean keyboardVisible)
    {
        rootView = view;
        this.keyboardVisible = keyboardVisible;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
        final Rect reactangle = new Rect();
        rootView.getWindowVisibleDisplayFrame(reactangle);

        // Height hidden from the visible frame; a large difference means the keyboard is open
        final int heightDiff = rootView.getRootView().getHeight() - (reactangle.bottom - reactangle.top);
        // A difference of exactly 100 changes neither state. Example: root 1920, visible frame
        // 1200, difference 720, so listeners get shown with 720.
        if (!keyboardVisible && heightDiff > 100)
        {
            keyboardVisible = true;
            notifyKeyboardShown(heightDiff);
        }
        else if (keyboardVisible && heightDiff < 100)
        {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    /**
     * Only overwrites the state without notifying anyone; the next layout pass compares against
     * it.
     */
    public void setKeyboardVisible(boolean visible)
    {
        this.keyboardVisible = visible;
    }

    public boolean isKeyboardVisible()
    {
        return keyboardVisible;
    }

    public int getKeyboardHeight()
    {
        return keyboardHeight;
    }

    public void addListener(KeyboardListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener)
    {
        listeners.remove(listener);
    }

    private void notifyKeyboardShown(int keyboardHeight)
    {
        this.keyboardHeight = keyboardHeight;
        // Null listeners are skipped; a callback must not add or remove listeners, since the
        // LinkedList iterator is fail-fast.
        for (KeyboardListener l : listeners)
        {
            if (l != null)
            {
                l.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden()
    {
        for (KeyboardListener l : listeners)
        {
            if (l != null)
            {
                l.onKeyboardHidden();
            }
        }
    }
}
