/*
 * Stand-in for the Umeng common SDK's com.umeng.commonsdk.UMConfigure (no served version of the
 * Umeng SDK holds all of UMConfigure, MobclickAgent and UMGameAgent with the members the project
 * calls). Nothing is sent anywhere: the configuration it is given is kept in the public static
 * fields below so a test can read it back.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

public class UMConfigure {

    public static Context context;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static String pushSecret;
    public static boolean logEnabled;
    public static boolean encryptEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.context = context;
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /** The device id (here the ANDROID_ID) and the MAC address (unknown here: ""). */
    public static String[] getTestDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[]{id == null ? "" : id, ""};
    }
}
