/*
 * Collects the parameters of a push. Each field can be set one by one, for example from
 * notification extras, and setTransmissionContent can then lay values from a JSON payload over
 * them. Only keys present in the JSON replace fields, so values set earlier survive when the
 * payload leaves them out. The isEmpty checks treat null and "" alike.
 */
package com.prisavan.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 推送参数：来自通知的 intent extras，或透传消息的 JSON 内容(键名与字段名相同)
 */
public class PushParam implements Serializable {
    private String pageId;
    private String link;
    private String useBrowser;
    private String noticeId;
    private String commodityId;
    private String moduleId;
    private String videoId;
    private String courseId;
    private String categoryId;
    private String channelNumber;
    private String title;
    private String transmissionContent;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either means no page id was given.
     */
    public boolean isEmptyPageId() {
        return TextUtils.isEmpty(pageId);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * null and "" both count as no link.
     */
    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    /**
     * useBrowser 为 "1" 时用系统浏览器打开链接，否则用应用内浏览器
     */
    public boolean isBrowser() {
        // Any value other than exactly "1", including null, "true" or " 1", selects the in-app
        // browser.
        return "1".equals(useBrowser);
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isEmptyModuleId() {
        return TextUtils.isEmpty(moduleId);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 保存透传内容；内容是 JSON 对象时，其中给出的参数覆盖同名字段
     */
    public void setTransmissionContent(Context context, String transmissionContent) {
        // The raw text is stored first, so it is kept even when it is empty or not valid JSON.
        this.transmissionContent = transmissionContent;
        // Empty or null content returns here and leaves every other field as it was.
        if (TextUtils.isEmpty(transmissionContent)) {
            return;
        }
        try {
            // Only this constructor can throw; if it does, no field changes, so plain text or a
            // JSON array leaves all values untouched.
            JSONObject json = new JSONObject(transmissionContent);
            // has() guards each key, so {"pageId":"7"} changes only pageId; optString turns a
            // number such as 7 into "7".
            if (json.has("pageId")) pageId = json.optString("pageId");
            if (json.has("link")) link = json.optString("link");
            if (json.has("useBrowser")) useBrowser = json.optString("useBrowser");
            if (json.has("noticeId")) noticeId = json.optString("noticeId");
            if (json.has("commodityId")) commodityId = json.optString("commodityId");
            if (json.has("moduleId")) moduleId = json.optString("moduleId");
            if (json.has("videoId")) videoId = json.optString("videoId");
            if (json.has("courseId")) courseId = json.optString("courseId");
            if (json.has("categoryId")) categoryId = json.optString("categoryId");
            if (json.has("channelNumber")) channelNumber = json.optString("channelNumber");
            if (json.has("title")) title = json.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
