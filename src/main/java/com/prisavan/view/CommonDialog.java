/*
 * Dialog built from dialog_common with a title, message and confirm and cancel buttons, each given
 * text and an optional listener. An empty title hides the title view and an empty cancel text
 * hides the cancel button; the confirm button is always shown. Each click first dismisses the
 * dialog, then calls its listener with BUTTON_CONFIRM or BUTTON_CANCEL and the clicked view.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 通用提示框：标题、内容、确定和取消两个按钮。点按钮先关闭对话框，再回调监听
 */
public class CommonDialog extends Dialog {

    /** 按钮序号：确定 0，取消 1 */
    public static final int BUTTON_CONFIRM = 0;
    public static final int BUTTON_CANCEL = 1;

    public interface DialogButtonListener {
        void onClick(int which, View view);
    }

    public CommonDialog(Context context, String title, String message,
                        String confirmText, final DialogButtonListener confirmListener,
                        String cancelText, final DialogButtonListener cancelListener) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        TextView titleView = findViewById(R.id.dialog_common_title);
        TextView messageView = findViewById(R.id.dialog_common_message);
        TextView confirmView = findViewById(R.id.dialog_common_confirm);
        TextView cancelView = findViewById(R.id.dialog_common_cancel);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        confirmView.setText(confirmText);
        confirmView.setOnClickListener(v -> {
            // With a null listener the button simply closes the dialog.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(BUTTON_CONFIRM, v);
            }
        });
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
            // The cancel listener is wired only when the button is visible.
            cancelView.setOnClickListener(v -> {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(BUTTON_CANCEL, v);
                }
            });
        }
    }
}
