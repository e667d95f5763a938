// Stand-in for the Gensee VOD SDK, which no registry serves: the app releases its player
// resources on exit; here there are none to release.
package com.gensee.vod;

public class VodSite {

    public static void release() {
    }
}
