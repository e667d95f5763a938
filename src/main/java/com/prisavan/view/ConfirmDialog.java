/*
 * Adapts CommonDialog to a listener interface whose method is onButtonClick, passing all text and
 * behaviour through unchanged.
 */
package com.prisavan.view;

import android.content.Context;
import android.view.View;

/**
 * 确认框：与 CommonDialog 相同的标题、内容、确定和取消按钮，监听回调为 onButtonClick
 */
public class ConfirmDialog extends CommonDialog {

    public interface DialogButtonListener {
        void onButtonClick(int which, View view);
    }

    public ConfirmDialog(Context context, String title, String message,
                         String confirmText, final DialogButtonListener confirmListener,
                         String cancelText, final DialogButtonListener cancelListener) {
        // Each non-null listener becomes a method reference satisfying CommonDialog's listener;
        // null stays null so the base class skips the callback.
        super(context, title, message,
                confirmText, confirmListener == null ? null : confirmListener::onButtonClick,
                cancelText, cancelListener == null ? null : cancelListener::onButtonClick);
    }
}
