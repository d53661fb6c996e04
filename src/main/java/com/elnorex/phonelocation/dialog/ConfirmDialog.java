/*
 * The base dialog for the app's yes/no questions: it inflates dialog_confirm without a title, and
 * subclasses use its protected views to relabel, hide or reveal widgets. Each button dismisses
 * first and then calls the single ConfirmListener, so the listener runs with the dialog closed and
 * may open another. The setters return ConfirmDialog, so a chain started on a subclass loses the
 * subclass type.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;

/**
 * A message with confirm and cancel buttons; either button closes it and tells the listener.
 * Without setters it asks whether to add the searched number as a friend.
 */
public class ConfirmDialog extends Dialog {
    protected final TextView messageView;
    protected final Button confirmButton;
    protected final Button cancelButton;
    /**
     * Only one listener is kept: a later setConfirmListener replaces the earlier one, and the
     * subclass helpers such as setCallback go through it too.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        messageView = findViewById(R.id.tvMessage);
        confirmButton = findViewById(R.id.btConfirm);
        cancelButton = findViewById(R.id.btCancel);
        confirmButton.setOnClickListener(v -> {
            // Dismissed before the listener runs, so the dialog closes even when no listener is
            // set.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text) {
        confirmButton.setText(text);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text) {
        cancelButton.setText(text);
        return this;
    }

    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
