/*
 * Click listener fixed at construction to one MainActivity and one dialog; a click passes both,
 * plus the clicked view, to openNotificationSettings.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.view.View;

/**
 * 通知提醒框的去开启按钮
 */
public class GoToSettingsListener implements View.OnClickListener {

    private final MainActivity activity;
    private final Dialog dialog;

    public GoToSettingsListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.openNotificationSettings(dialog, v);
    }
}
