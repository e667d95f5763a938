/*
 * Read-only holder of the source, type and video code strings used to start a live stream; each
 * stays null until filled.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 直播参数 (/live/getvideocodebychannelnumber_v2)；livesource "1"/"2" 选择直播间
 */
public class LiveParametersV2 implements Serializable {
    private String livesource;
    private String livetype;
    private String videocode;

    public String getLivesource() {
        return livesource;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getVideocode() {
        return videocode;
    }
}
