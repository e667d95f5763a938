/*
 * Carries the class home page figures as strings with getters only, so callers must parse counts
 * and durations and compare flags as text.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 我的班级课程主页数据 (/class/getClassPageData)；标志位均为 "0"/"1"，时长单位为秒
 */
public class CourseData implements Serializable {
    private String shuatiCount;
    /**
     * Seconds kept as text; "3600" is one hour and must be parsed before any arithmetic.
     */
    private String liveTimeLength;
    private String vodTimeLength;
    private String examDay;
    /**
     * A missing flag stays null, so "1".equals(getIsBuy()) is false both for "0" and for an absent
     * value.
     */
    private String isBuy;
    private String isSignAgreetment;
    private String isShowDayExam;
    private String isShowSignIn;
    private String isShowLiveYx;
    private String isStudyLiveYx;
    private String isStudyDayExam;
    private String isSignIn;

    public String getShuatiCount() {
        return shuatiCount;
    }

    public String getLiveTimeLength() {
        return liveTimeLength;
    }

    public String getVodTimeLength() {
        return vodTimeLength;
    }

    public String getExamDay() {
        return examDay;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsSignAgreetment() {
        return isSignAgreetment;
    }

    public String getIsShowDayExam() {
        return isShowDayExam;
    }

    public String getIsShowSignIn() {
        return isShowSignIn;
    }

    public String getIsShowLiveYx() {
        return isShowLiveYx;
    }

    public String getIsStudyLiveYx() {
        return isStudyLiveYx;
    }

    public String getIsStudyDayExam() {
        return isStudyDayExam;
    }

    public String getIsSignIn() {
        return isSignIn;
    }
}
