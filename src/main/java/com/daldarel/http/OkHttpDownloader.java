/*
 * Lets Picasso fetch images through an OkHttp client. load maps Picasso's network-policy flags to
 * an OkHttp Cache-Control, runs the request synchronously, and returns the body stream with a flag
 * for whether it came from cache. shutdown closes the client's disk cache.
 */
package com.daldarel.http;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

@SuppressWarnings("unused")
public final class OkHttpDownloader implements Downloader {
    private final Call.Factory client;
    private final Cache cache;

    /** Create new downloader that uses OkHttp. */
    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
        // Null when the client was built without a cache, which is why shutdown checks for it.
        this.cache = client.cache();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no Cache-Control, so OkHttp's normal cache rules apply. Otherwise
        // offline-only takes precedence over the read and write flags.
        if (networkPolicy != 0) {
            //在offline的状态下，强制判定为缓存加载
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                //控制网络策略
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // For codes of 300 and above, the body is closed before throwing so the connection is
        // released. ResponseException carries both the code and the policy.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        //判定数据源，（并没有特殊处理）
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown. The stream stays open for Picasso to
        // read and close.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        // This is the same Cache object the client uses, so closing it affects the client too.
        // Close errors are swallowed.
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
