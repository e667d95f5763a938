/*
 * Holds one exam's title, template, course list and bottom bar items; SelectSubjectActivity fills
 * it from the reply and then overwrites categoryId with the requested exam id. CourseListBean
 * offers getters that turn null into "", so callers can show titles without null checks.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页所选考试及其课程列表 (/exam/findCourceByExamId, /exam/findUserInterestCourse)
 */
public class HomeSelectCourse implements Serializable {
    /**
     * An int here, while the other beans keep category ids as strings; SelectSubjectActivity sets
     * it with Integer.parseInt.
     */
    private int categoryId;
    private String examTitle;
    /**
     * Has a setter but no getter in this class.
     */
    private int isShowUnit;
    private int templateId;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * 底部栏列表为空(null 或没有元素)
     */
    public boolean isEmptyBarList() {
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    public static class CourseListBean implements Serializable {
        private String id;
        private String title;
        private String shortTitle;

        public String getId() {
            return id;
        }

        /**
         * @param notNull true 时以 "" 代替 null
         */
        public String getId(boolean notNull) {
            // Only null is replaced, and only when notNull is true; with false the raw value is
            // returned, even if it is null.
            return notNull && id == null ? "" : id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle(boolean notNull) {
            return notNull && title == null ? "" : title;
        }

        /**
         * 简称，没有简称时用课程名
         */
        public String getShortTitle(boolean notNull) {
            // A null or empty shortTitle falls back to the title: shortTitle "" with title "Math"
            // gives "Math", and both null with notNull true gives "". A present shortTitle is
            // returned as is, whatever notNull says.
            if (shortTitle == null || shortTitle.isEmpty()) {
                return getTitle(notNull);
            }
            return shortTitle;
        }
    }
}
