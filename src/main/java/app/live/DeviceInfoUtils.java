/*
 * Builds the client details sent with a login: device id, brand, model, OS release and app version
 * name. Each value passes through nonNull, so no map value is null.
 */
package app.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

/**
 * 设备信息
 */
public class DeviceInfoUtils {

    /**
     * 登录时一起提交的客户端信息
     */
    public static HashMap<String, String> getClientInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        info.put("deviceId", getDeviceId(context));
        info.put("deviceBrand", nonNull(Build.BRAND));
        info.put("deviceModel", nonNull(Build.MODEL));
        info.put("osVersion", nonNull(Build.VERSION.RELEASE));
        info.put("appVersion", getVersionName(context));
        return info;
    }

    /**
     * 设备 id（ANDROID_ID），取不到时为空字符串
     */
    public static String getDeviceId(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String getVersionName(Context context) {
        try {
            // Looks up this app's own package; a NameNotFoundException or a missing versionName
            // yields an empty version.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return nonNull(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String nonNull(String value) {
        // Turns null into an empty string, so every value in the info map is a string.
        return value == null ? "" : value;
    }
}
