/*
 * Holds the video-on-demand statistics header: videos watched, total length and watched length,
 * all strings, with durations in seconds per the class comment; read through getters only.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 点播统计头部信息 (/learning/getVod3Date, type=vod)；时长单位为秒
 */
public class VodHeadData implements Serializable {
    private String watch_video_number;
    private String total_timelength;
    private String watch_video_timelength;

    public String getWatch_video_number() {
        return watch_video_number;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public String getWatch_video_timelength() {
        return watch_video_timelength;
    }
}
