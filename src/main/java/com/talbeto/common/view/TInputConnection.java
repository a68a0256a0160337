/*
 * Wraps an input method connection so that an Enter key press arriving through sendKeyEvent first
 * notifies an optional listener, set with setEnterDownListener, and is then forwarded unchanged to
 * the wrapped connection.
 */
package com.talbeto.common.view;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class TInputConnection extends InputConnectionWrapper {

    private EnterDownListener mEnterDownListener;

    public TInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public Handler getHandler() {
        return new Handler();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    public void setEnterDownListener(EnterDownListener listener) {
        mEnterDownListener = listener;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the down action of Enter fires the callback, so one key press notifies once rather
        // than on both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mEnterDownListener != null) {
                mEnterDownListener.onEnterDown();
            }
        }
        return super.sendKeyEvent(event);
    }

    public interface EnterDownListener {
        void onEnterDown();
    }
}
