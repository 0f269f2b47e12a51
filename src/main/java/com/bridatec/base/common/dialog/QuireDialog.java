/*
 * Confirmation dialog on a fixed layout whose text, confirm label and cancel visibility are set by
 * chained setters; pressing confirm dismisses it before the optional listener runs.
 */
package com.bridatec.base.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bridatec.base.R;

/**
 * 询问框, on the permission dialog's layout: its confirm button closes it and calls the listener.
 */
public class QuireDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    private QuireDialog(Activity activity) {
        super(activity);
        // The layout is set in the constructor, so every setter below finds its views.
        setContentView(R.layout.dialog_permission_apply);
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            dismiss();
            // Read at click time, so the listener may be set after the dialog is built or shown;
            // with none, the button only dismisses.
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
    }

    public static QuireDialog create(Activity activity) {
        return new QuireDialog(activity);
    }

    public QuireDialog setContentText(String text) {
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        return this;
    }

    public QuireDialog setCancelVisibility(int visibility) {
        findViewById(R.id.btn_cancel).setVisibility(visibility);
        return this;
    }

    public QuireDialog setConfirmText(String text) {
        ((TextView) findViewById(R.id.btn_submit)).setText(text);
        return this;
    }

    public QuireDialog setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
        return this;
    }

    /**
     * With false, back presses no longer cancel the dialog.
     */
    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }
}
