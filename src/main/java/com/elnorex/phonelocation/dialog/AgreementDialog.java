/*
 * A ConfirmDialog preset with the agreement text and the agree and disagree labels. setCallback
 * maps confirm to onAgree and cancel to onDisagree, and each runs after the dialog has already
 * closed. The dialog stays cancelable, so back or a tap outside closes it with neither callback.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;

import com.elnorex.phonelocation.R;

/**
 * Asked before registering: agree to the user agreement and privacy policy.
 */
public class AgreementDialog extends ConfirmDialog {

    public AgreementDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.read_privacy_tips)).setPositiveButton("同意").setNegativeButton("不同意");
    }

    public AgreementDialog setCallback(Callback callback) {
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                callback.onAgree();
            }

            @Override
            public void onCancel() {
                callback.onDisagree();
            }
        });
        return this;
    }

    public interface Callback {
        void onAgree();

        void onDisagree();
    }
}
