/*
 * Every field has a setter, so rows can be built in code as well as parsed from a reply.
 * getPicUrls splits the attachment text into image addresses.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 提问详情中的一条：用户提问/追问(workerid "-1")、老师回复、自动回复(workerid "0")、评价行(starRank)
 */
public class QuestionDetailsList implements Serializable {
    private String workerid;
    private String workername;
    private String userid;
    private String username;
    private String reply_content;
    /** 图片地址，以 "," 分隔 */
    private String reply_attachment;
    private String addtime;
    /**
     * starRank and closeState are ints that stay 0 when never set.
     */
    private int starRank;
    private int closeState;

    public String getWorkerid() {
        return workerid;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }

    public String getWorkername() {
        return workername;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    /**
     * Setter only; read the value through getPicUrls or isEmptyReplyAttachment.
     */
    public void setReply_attachment(String reply_attachment) {
        this.reply_attachment = reply_attachment;
    }

    public boolean isEmptyReplyAttachment() {
        return TextUtils.isEmpty(reply_attachment);
    }

    /**
     * 图片地址数组，没有附件时为空数组
     */
    public String[] getPicUrls() {
        // null or "" gives an empty array rather than [""], so callers can loop over the result
        // without a check.
        if (isEmptyReplyAttachment()) {
            return new String[0];
        }
        // There is no trimming: "a.jpg,b.jpg" gives two items, "a.jpg, b.jpg" keeps the leading
        // space on the second, and a trailing comma as in "a.jpg," yields just one item.
        return reply_attachment.split(",");
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getStarRank() {
        return starRank;
    }

    public void setStarRank(int starRank) {
        this.starRank = starRank;
    }

    public int getCloseState() {
        return closeState;
    }

    public void setCloseState(int closeState) {
        this.closeState = closeState;
    }
}
