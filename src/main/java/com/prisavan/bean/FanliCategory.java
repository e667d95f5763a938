/*
 * Groups nested types only. Neither the outer class nor ExamListBean has fields; only
 * CourseListBean holds a read-only id and title.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 考试类型；其课程项 ExamListBean.CourseListBean 由 /exam/findCourceByExamId 的 courseList 解析
 */
public class FanliCategory implements Serializable {

    public static class ExamListBean implements Serializable {

        public static class CourseListBean implements Serializable {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
