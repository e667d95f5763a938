/*
 * Three string figures for the live statistics header, with getters only; for example,
 * watch_live_timelength "1800" against total_timelength "3600" is half the total.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 直播统计头部信息 (/learning/getVod3Date, type=live)；时长单位为秒
 */
public class LiveHeadData implements Serializable {
    private String watch_live_number;
    private String total_timelength;
    private String watch_live_timelength;

    public String getWatch_live_number() {
        return watch_live_number;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public String getWatch_live_timelength() {
        return watch_live_timelength;
    }
}
