/*
 * Holds one page of records: a pagecount string plus a list of entries, each with a channel
 * number, module and title, all read-only.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 直播或点播观看记录，一页 (/learning/getVodOrliveRecord)
 */
public class LiveOrVodListData implements Serializable {
    /**
     * A string; parse it before any numeric comparison, for example Integer.parseInt("3") gives 3.
     */
    private String pagecount;
    private List<ListBean> list;

    public String getPagecount() {
        return pagecount;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String channelnumber;
        private String module;
        private String title;

        public String getChannelnumber() {
            return channelnumber;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }
    }
}
