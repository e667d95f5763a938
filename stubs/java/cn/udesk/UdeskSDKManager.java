// Stand-in for the Udesk customer-service SDK, which no registry serves: entryChat would open the
// Udesk chat screen; here it opens nothing and only logs the call.
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static UdeskSDKManager instance;

    public static UdeskSDKManager getInstance() {
        if (instance == null) {
            instance = new UdeskSDKManager();
        }
        return instance;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        Log.i("UdeskSDKManager", "entryChat sdk_token=" + sdkToken);
    }
}
