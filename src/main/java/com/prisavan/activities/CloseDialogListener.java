/*
 * Click listener fixed at construction to one MainActivity and one dialog; a click passes the
 * dialog and the clicked view to dismissAndRemindLater.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

/**
 * 通知提醒框的关闭按钮
 */
public class CloseDialogListener implements View.OnClickListener {

    private final MainActivity activity;
    private final Dialog dialog;

    public CloseDialogListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.dismissAndRemindLater(dialog, v);
    }
}
