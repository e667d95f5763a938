/*
 * Builds toasts centred on screen; every factory ends in create, which sets text, duration and
 * centre gravity with zero offset.
 */
package com.prisavan.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的 Toast
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast create(Context context, CharSequence text, int duration) {
        CustomToast toast = new CustomToast(context);
        toast.setText(text);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return create(context, text, duration);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        // The resource id is resolved to text first, so both overloads share the create path.
        return create(context, context.getResources().getText(resId), duration);
    }
}
