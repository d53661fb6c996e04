/*
 * A ConfirmDialog with its cancel button hidden, so only confirm closes it with a listener call;
 * setMessage replaces the preset text.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;
import android.view.View;

import com.elnorex.phonelocation.R;

/**
 * A message with one button. Without a message it says the number has not registered the app.
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
        cancelButton.setVisibility(View.GONE);
        setMessage(context.getString(R.string.not_install_tip));
    }
}
