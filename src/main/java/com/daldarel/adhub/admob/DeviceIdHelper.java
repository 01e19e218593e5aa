/*
 * Derives the ID used to mark this device as an AdMob test device: the upper-case MD5 hex of the
 * Android ID. It gives null when the setting is empty or missing, and logs either outcome.
 */
package com.daldarel.adhub.admob;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.daldarel.util.HashUtil;
import com.daldarel.util.Logger;

class DeviceIdHelper {

    /**
     * A null result is checked by buildAdRequest before the ID is added as a test device.
     */
    static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            String deviceId = HashUtil.md5Hex(androidId.getBytes()).toUpperCase();
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "get device id from Settings: " + deviceId);
            return deviceId;
        } else {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "fail to get admob device id from Settings");
            return null;
        }
    }
}
