/*
 * Keeps one source's ad list and hands its ads out in turn. refresh() starts an OkHttp fetch whose
 * callback parses the body with Gson into an AdResponse, swaps the list in under the queue's lock
 * and sets the turn back to the first ad. Each refresh also publishes a CountDownLatch in
 * pendingRefresh that the callback counts down on every outcome. poll() first blocks on that
 * latch, then walks the list from next under the same lock, skipping ads the filter leaves out;
 * the lock guards ads and next, which the network thread and polling threads share.
 */
package com.daldarel.adhub.daldarel;

import android.content.Context;
import android.text.TextUtils;

import com.daldarel.Sdk;
import com.daldarel.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The ads of one source address (an AdResponse JSON list), handed out in turn. refresh() fetches
 * the list in the background; poll() waits for a fetch still under way, so it is called off the
 * main thread.
 */
public class AdQueue {

    private final String adSource;
    private final int logScope;
    private final String logTag;
    private final List<Ad> ads = new ArrayList<>();
    /**
     * Index poll() looks at first; the modulo in poll() keeps it in 0..size-1, and each new list
     * sets it back to 0.
     */
    private int next;
    private AdFilter filter;
    /**
     * Latch of the latest refresh, volatile so a polling thread sees the one refresh() set on
     * another thread; it is never cleared, and awaiting a latch already at zero returns at once.
     */
    private volatile CountDownLatch pendingRefresh;

    public AdQueue(Context context, String adSource, int logScope, String logTag) {
        this.adSource = adSource;
        this.logScope = logScope;
        this.logTag = logTag;
    }

    public void setFilter(AdFilter filter) {
        this.filter = filter;
    }

    public void refresh() {
        if (TextUtils.isEmpty(adSource) || Sdk.okHttpClient == null) {
            Logger.log(logScope, logTag, "AdQueue no ad source or ok http client, nothing to fetch");
            return;
        }
        // Published before the call is enqueued, so a poll() made right after refresh() waits for
        // this fetch.
        final CountDownLatch done = new CountDownLatch(1);
        pendingRefresh = done;
        Request request = new Request.Builder().url(adSource).build();
        Sdk.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log(logScope, logTag, "AdQueue fetch " + adSource + " fails: " + e.getMessage());
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        Logger.log(logScope, logTag, "AdQueue fetch " + adSource + " answered " + response.code());
                        // Returning here still runs the finally block, so the response is closed
                        // and waiters are released; the old list stays.
                        return;
                    }
                    AdResponse adResponse = new Gson().fromJson(body.charStream(), AdResponse.class);
                    // A null parse result or a missing data field counts as an empty list, which
                    // replaces the old one.
                    List<Ad> data = (adResponse == null || adResponse.data == null) ? new ArrayList<Ad>() : adResponse.data;
                    synchronized (AdQueue.this) {
                        ads.clear();
                        ads.addAll(data);
                        next = 0;
                    }
                    Logger.log(logScope, logTag, "AdQueue got " + data.size() + " ads from " + adSource);
                } catch (JsonParseException e) {
                    Logger.log(logScope, logTag, "AdQueue bad ad list from " + adSource + ": " + e.getMessage());
                } finally {
                    response.close();
                    // In finally, so poll() is never left blocked after a bad status or a JSON
                    // error.
                    done.countDown();
                }
            }
        });
    }

    private void awaitRefresh() {
        CountDownLatch done = pendingRefresh;
        if (done == null) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The next ad after the last one handed out that the filter does not leave out, going round
     * the list; null when there is none.
     */
    public Ad poll() {
        awaitRefresh();
        synchronized (this) {
            // At most size steps, so each ad is tried once per call. With 3 ads, next at 2 and ad
            // 2 left out: ad 2 is skipped, next becomes 0, ad 0 is returned and next becomes 1. If
            // every ad is left out, next ends where it began and null comes back; an empty list
            // skips the loop, so the modulo never divides by zero.
            for (int i = 0; i < ads.size(); i++) {
                Ad ad = ads.get(next);
                next = (next + 1) % ads.size();
                if (filter == null || !filter.accept(ad)) {
                    return ad;
                }
            }
            return null;
        }
    }

    public synchronized int size() {
        return ads.size();
    }

    public interface AdFilter {
        /**
         * @return true to leave the ad out
         */
        boolean accept(Ad ad);
    }
}
