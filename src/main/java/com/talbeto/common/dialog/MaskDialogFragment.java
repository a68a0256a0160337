/*
 * Abstract base for dialog fragments shown over a transparent window background. onCreateView asks
 * the subclass for a layout id and inflates it, makes the dialog non-cancelable, then calls
 * initview with the inflated view and initData, in that order. findView searches that stored view,
 * so it works only after onCreateView has run. show and dismissDialogFragment both use the
 * variants that allow state loss, so they can be called after the host has saved its state.
 */
package com.talbeto.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class MaskDialogFragment extends DialogFragment {

    protected View dialogView;
    protected NoticeDialogListener mListener;
    protected DialogFragment mDialog;

    public interface NoticeDialogListener {
        public void onDismiss(String action, Object params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = null;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment builds the dialog in onCreateDialog
        // before onCreateView.
        Window window = getDialog().getWindow();
        // A transparent background, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView = inflater.inflate(initLayout(), container);
        // Back presses and outside touches do not close it; closing goes through
        // dismissDialogFragment.
        setCancelable(false);
        initview(dialogView);
        initData();
        return dialogView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    protected abstract int initLayout();

    protected abstract void initview(View view);

    protected abstract void initData();

    //接口中调用这个关闭
    public void dismissDialogFragment() {
        dismissAllowingStateLoss();
    }


    /**
     * The cast is unchecked: the type the caller assigns to decides T, and a mismatch only fails
     * as a ClassCastException at the call site.
     */
    protected <T> T findView(int id){
        return (T) dialogView.findViewById(id);
    }

    /**
     * 调用show
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment through its own transaction instead of super.show, and
        // commitAllowingStateLoss avoids the IllegalStateException a normal commit throws after
        // onSaveInstanceState.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
