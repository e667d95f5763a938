/*
 * Holds one complaint or rating of a question, read-only, with the star rank parsed to an int on
 * each call.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 提问的投诉/评价 (/study/getConversation 的 complaint)。starrank 为评价星级，
 * "0" 表示只投诉未评价；judge 为所选评价标签，以 "|" 连接
 */
public class QuestionComplain implements Serializable {
    private String starrank;
    private String judge;
    private String content;
    private String complainttime;

    public boolean isEmptyStarRank() {
        return TextUtils.isEmpty(starrank);
    }

    /**
     * 星级大于 0 即已评价
     */
    public boolean isEvaluated() {
        return getStarrank() > 0;
    }

    /**
     * Integer.parseInt throws on null or "", so call isEmptyStarRank first; "3" gives 3 and makes
     * isEvaluated true, while "0" makes it false.
     */
    public int getStarrank() {
        return Integer.parseInt(starrank);
    }

    public String getJudge() {
        return judge;
    }

    public String getContent() {
        return content;
    }

    public String getComplainttime() {
        return complainttime;
    }
}
