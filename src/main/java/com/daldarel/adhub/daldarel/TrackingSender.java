/*
 * Fires one GET for a tracking url through the shared Sdk.okHttpClient and only logs the outcome.
 * An empty url is skipped silently, and when there is no client the url is logged and nothing is
 * sent.
 */
package com.daldarel.adhub.daldarel;

import android.content.Context;
import android.text.TextUtils;

import com.daldarel.Sdk;
import com.daldarel.adhub.AdHub;
import com.daldarel.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an ad's impression or click tracking url in the background; the answer is only logged.
 */
public class TrackingSender {

    public static void send(Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (Sdk.okHttpClient == null) {
            Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "ok http client is null, tracking not sent: " + url);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        Sdk.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "tracking fail " + url + " " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.log(Sdk.LOG_ADHUB, AdHub.TAG, "tracking " + url + " answered " + response.code());
                // Closing releases the connection even though the body is never read.
                response.close();
            }
        });
    }
}
