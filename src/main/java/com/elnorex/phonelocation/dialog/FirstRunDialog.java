/*
 * A ConfirmDialog preset for the first start with the agree and disagree labels.
 * setCancelable(false) makes back and outside taps do nothing, so the user must pick a button.
 * setOnFirstRunListener routes confirm to onConfirm and cancel to onReject, each after the dialog
 * has closed.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;

import com.elnorex.phonelocation.R;

/**
 * Asked on the first start: agree to the user agreement and privacy policy, or leave.
 */
public class FirstRunDialog extends ConfirmDialog {

    public FirstRunDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.first_run_tip)).setPositiveButton("同意").setNegativeButton("不同意");
        setCancelable(false);
    }

    public void setOnFirstRunListener(OnFirstRunListener listener) {
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onCancel() {
                listener.onReject();
            }
        });
    }

    public interface OnFirstRunListener {
        void onConfirm();

        void onReject();
    }
}
