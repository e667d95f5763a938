/*
 * A bottom bar item built in code from an icon resource, a title and a numeric type.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 主页底部栏的一项：图标、标题、类型(页面编号，数字字符串)
 */
public class MainBarList implements Serializable {
    private int iconRes;
    private String title;
    private String type;

    public MainBarList(int iconRes, String title, int type) {
        this.iconRes = iconRes;
        this.title = title;
        // The int type is stored as text, so 3 becomes "3" and is returned by the getter as a
        // string.
        this.type = String.valueOf(type);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
