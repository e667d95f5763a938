/*
 * Wraps the live list reply: vip_list holds entries with a channel number, type, course id and
 * course name, all strings with getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 直播列表 (/live/getlivelist)
 */
public class LiveListData implements Serializable {
    /**
     * Has no initial value, so it stays null unless the reply fills it; check it before iterating.
     */
    private List<VipListBean> vip_list;

    public List<VipListBean> getVip_list() {
        return vip_list;
    }

    public static class VipListBean implements Serializable {
        private String channelNumber;
        private String type;
        private String courseId;
        private String courseName;

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getType() {
            return type;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }
    }
}
