package com.talbeto.common.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * A full-screen window is not resized for the soft keyboard (Android bug 5497): the view's height
 * follows the visible part of the window instead.
 */
public class MyAndroidBug5497Workaround {
    private final View mChildOfContent;
    private final int originalHeight;
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        // The listener keeps the instance alive. Each call adds another listener, so call this
        // once per view.
        new MyAndroidBug5497Workaround(content);
    }

    private MyAndroidBug5497Workaround(View content) {
        mChildOfContent = content;
        // The layout height at install time, restored when the keyboard closes.
        originalHeight = content.getLayoutParams().height;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Compared first against 0, so the first layout always sets the height.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // E.g. root 2000 px and visible bottom 1200: 800 is over a quarter (500), so the view
            // shrinks to 1200. Smaller gaps keep the original height.
            if (usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                mChildOfContent.getLayoutParams().height = usableHeightNow;
            } else {
                mChildOfContent.getLayoutParams().height = originalHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
