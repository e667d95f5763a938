/*
 * Holds the ad list reply as a list of entries, each with an image, a link and a title. There are
 * only getters, so the values come from deserialisation.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告列表 (/userInfo/getAdList)
 */
public class ADMData implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String img;
        private String link;
        private String title;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }
}
