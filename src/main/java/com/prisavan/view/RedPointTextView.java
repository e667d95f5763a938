/*
 * TextView that shows or hides a red dot drawn as its right compound drawable, replacing any other
 * compound drawables.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 右侧带小红点的文字, setShow 控制红点显示或隐藏
 */
public class RedPointTextView extends TextView {

    public RedPointTextView(Context context) {
        super(context);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param show true: 显示红点; false: 隐藏红点
     */
    public void setShow(boolean show) {
        if (show) {
            // 6dp converted to pixels for this screen, truncated to int: 12 px at density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics());
            GradientDrawable point = new GradientDrawable();
            point.setShape(GradientDrawable.OVAL);
            point.setColor(Color.RED);
            point.setSize(size, size);
            // Intrinsic bounds use the size set on the shape, so no setBounds is needed; left, top
            // and bottom are cleared.
            setCompoundDrawablesWithIntrinsicBounds(null, null, point, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
