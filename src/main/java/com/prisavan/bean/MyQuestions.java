/*
 * Contains only ListBean, a read-only question record with order id, state, course id and category
 * id, all strings.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 我的提问；ListBean 是一条提问，作为 "questions" extra 传给提问详情页
 */
public class MyQuestions implements Serializable {

    public static class ListBean implements Serializable {
        /**
         * No setters and no initial values, so each field stays null unless the reply fills it.
         */
        private String orderid;
        /** 提问状态 "0".."5" */
        private String state;
        private String courseid;
        private String categoryid;

        public String getOrderid() {
            return orderid;
        }

        public String getState() {
            return state;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getCategoryid() {
            return categoryid;
        }
    }
}
