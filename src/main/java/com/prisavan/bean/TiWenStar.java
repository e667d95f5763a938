/*
 * Pairs one evaluation tag text with a selected flag; the text is fixed at construction while the
 * flag toggles, as EvaluatePopup does when a checkbox changes.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 评价标签及是否选中
 */
public class TiWenStar implements Serializable {
    private String evaluate;
    private boolean selected;

    public TiWenStar(String evaluate, boolean selected) {
        this.evaluate = evaluate;
        this.selected = selected;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
