/*
 * Keeps a paper's id plus its complete JSON text, so the screen that answers it can reread every
 * field from json.
 */
package com.prisavan.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 试卷 (/study/loadnewpaper, /study/loadrecordpaper 的返回)，传给做题页
 */
public class TestPaperNew implements Serializable {
    private String paperid;
    /** 试卷的原始 JSON 文本 */
    private String json;

    public static TestPaperNew parse(JSONObject object) {
        TestPaperNew paper = new TestPaperNew();
        paper.paperid = object.optString("paperid");
        // optString gives an empty id when paperid is absent; the full text is stored either way.
        paper.json = object.toString();
        return paper;
    }
}
