/*
 * A ConfirmDialog that reveals the etPassword field from the shared layout and relabels confirm.
 * setOnConfirmListener reads the field when confirm is tapped and passes the text trimmed, while
 * cancel only closes the dialog. The cancel label keeps the layout's own text.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.R;

/**
 * Asks for the account's password before the account is deleted.
 */
public class PasswordDialog extends ConfirmDialog {

    public PasswordDialog(Context context) {
        super(context);
        setMessage("请输入密码以确认注销").setPositiveButton("注销");
        findViewById(R.id.etPassword).setVisibility(View.VISIBLE);
    }

    public PasswordDialog setOnConfirmListener(OnConfirmListener listener) {
        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Read after dismiss(), which leaves the field's text in place; an empty field
                // passes an empty string, never null.
                listener.onConfirm(((EditText) findViewById(R.id.etPassword)).getText().toString().trim());
            }

            @Override
            public void onCancel() {
            }
        });
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(String password);
    }
}
