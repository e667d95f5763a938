/*
 * Lists the exam categories the user has bought. Each entry has an id, a title, an optional VIP
 * course id and a course list that uses HomeSelectCourse's course type.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 已购考试类型列表 (/class/getMyCategoryList)
 */
public class BuyedCategory implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String categoryId;
        private String title;
        private String vipCourseId;
        private List<HomeSelectCourse.CourseListBean> homeCourseList;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVipCourseId() {
            return vipCourseId;
        }

        public void setVipCourseId(String vipCourseId) {
            this.vipCourseId = vipCourseId;
        }

        /**
         * True for both null and "", so an entry whose reply lacks vipCourseId counts as having no
         * VIP course.
         */
        public boolean isEmptyVipCourseId() {
            return TextUtils.isEmpty(vipCourseId);
        }

        /**
         * Set-only here; the list holds HomeSelectCourse.CourseListBean, the same item type that
         * SelectSubjectActivity passes as courseList.
         */
        public void setHomeCourseList(List<HomeSelectCourse.CourseListBean> homeCourseList) {
            this.homeCourseList = homeCourseList;
        }
    }
}
