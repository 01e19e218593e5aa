/*
 * Downloads the video of the next queued ad into the app's cache directory and returns a copy of
 * that ad with its local file path. load starts a LoadTask on the SDK's thread pool. The task's
 * background step runs loadAd, which guards the shared loading flag and calls downloadNextAd. The
 * result comes back on the main thread to the LoadCallback as onAdLoaded or onLoadFailed. Only one
 * download runs at a time: a task that finds the flag set fails at once rather than waiting, and
 * every failure along the way ends as a null ad.
 */
package com.daldarel.adhub.daldarel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.daldarel.Sdk;
import com.daldarel.util.FileUtils;
import com.daldarel.util.IoUtils;
import com.daldarel.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

public class VideoAdLoader {

    private final AdQueue adQueue;
    /**
     * Set under the object's lock in loadAd and cleared in its finally block; volatile so
     * isLoading and other pool threads read the current value without locking.
     */
    private volatile boolean loading;
    private final String videoCacheDir;
    private int logScope;
    private String logTag;

    /**
     * Builds the queue for adSource with a filter on ad_video and refreshes it at once, then makes
     * the "video" subdirectory of the app cache dir that downloads are written to.
     */
    public VideoAdLoader(Context context, String adSource, int logScope, String logTag) {
        this.logScope = logScope;
        this.logTag = logTag;
        this.adQueue = new AdQueue(context, adSource, logScope, logTag);
        this.adQueue.setFilter(new AdQueue.AdFilter() {
            @Override
            public boolean accept(Ad ad) {
                return TextUtils.isEmpty(ad.ad_video);
            }
        });
        adQueue.refresh();
        videoCacheDir = context.getCacheDir() + "/video";
        FileUtils.createDirectory(videoCacheDir);
    }

    /**
     * Blocking network and disk work, so it is called only from LoadTask off the main thread.
     * Returns null on any failure; loading is reset to false however the download ends.
     */
    private Ad loadAd() {
        if (Sdk.okHttpClient == null) {
            Logger.log(logScope, logTag, "ok http client is null");
            return null;
        }
        // The check and the assignment are one step, so two tasks started together can't both
        // pass it.
        synchronized (this) {
            if (loading) {
                Logger.log(logScope, logTag, "VideoAdLoader A video is loading,can not load second");
                return null;
            }
            loading = true;
        }
        // The finally clears the flag on a normal return and on any exception from the download,
        // so one failed load doesn't block every later one.
        try {
            return downloadNextAd();
        } finally {
            loading = false;
        }
    }

    /**
     * Takes the next ad from the queue, fetches its ad_video URL with the shared OkHttp client and
     * streams the body into a new file; returns the cloned ad with videoPath set, or null.
     */
    private Ad downloadNextAd() {
        Ad nextAd = adQueue.poll();
        if (nextAd == null) {
            // A null poll is logged differently for an empty queue and a non-empty one; both
            // return null.
            if (adQueue.size() == 0) {
                Logger.log(logScope, logTag, "ad count is zero");
            } else {
                Logger.log(logScope, logTag, "VideoAdLoader next ad is null");
            }
            return null;
        }

        try {
            // Works on a clone so that setting videoPath doesn't touch the object poll returned.
            nextAd = (Ad) nextAd.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }

        if (TextUtils.isEmpty(nextAd.ad_video)) {
            Logger.log(logScope, logTag, "VideoAdLoader video url is null");
            return null;
        }
        Request request = new Request.Builder()
                .url(nextAd.ad_video)
                .build();

        Response response;
        try {
            response = Sdk.okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // OkHttp leaves networkResponse null when the response was served from its cache.
        Logger.log(logScope, logTag, (response.networkResponse() == null) ? "VideoAdLoader Get video from cache" : "VideoAdLoader Get video from network");
        // A 304 is handled like a success, so its body is written out as well.
        if (response.isSuccessful() || response.code() == 304) {
            if (response.body() == null) {
                return null;
            }
            // The name is the URL's last path segment followed by the absolute value of a random
            // int; for example, ".../clip.mp4" can give "clip.mp41843021". The loop below draws
            // again until no file of that name exists.
            String[] urlSegments = nextAd.ad_video.split("/");
            Random random = new Random();
            // pick a random file name that is not yet used in the cache directory
            String fileName = urlSegments[urlSegments.length - 1] + Math.abs(random.nextInt());
            File file = new File(this.videoCacheDir, fileName);
            while (file.exists()) {
                fileName = urlSegments[urlSegments.length - 1] + Math.abs(random.nextInt());
                file = new File(this.videoCacheDir, fileName);
            }
            InputStream in = null;
            FileOutputStream output = null;
            try {
                in = response.body().byteStream();
                output = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int res;
                while ((res = in.read(buffer)) != -1) {
                    output.write(buffer, 0, res);
                }
                output.flush();
                // videoPath is set only after the whole body has been written and flushed.
                nextAd.videoPath = file.getPath();
                Logger.log(logScope, logTag, "save file to " + nextAd.videoPath);
                return nextAd;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the body's stream here also releases the response on this path, while
                // the non-success branch closes the response directly.
                IoUtils.closeQuietly(output);
                IoUtils.closeQuietly(in);
            }
        } else {
            Logger.log(logScope, logTag, "get response,but not success");
            response.close();
        }
        // Reached after a non-success status or a caught write error.
        return null;
    }

    /**
     * Each call starts its own task; if another download is already running, the new task's
     * callback gets onLoadFailed.
     */
    void load(LoadCallback callback) {
        new LoadTask(callback).executeOnExecutor(Sdk.THREAD_POOL_EXECUTOR);
    }

    boolean isLoading() {
        return loading;
    }


    private class LoadTask extends AsyncTask<Void, Void, Ad> {
        private LoadCallback callback;

        public LoadTask(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Ad doInBackground(Void... voids) {
            return loadAd();
        }

        @Override
        protected void onPostExecute(Ad ad) {
            super.onPostExecute(ad);
            if (callback == null) {
                return;
            }
            if (ad == null) {
                callback.onLoadFailed("loading video ad fails");
            } else {
                callback.onAdLoaded(ad);
            }
        }
    }

    public interface LoadCallback {
        void onAdLoaded(Ad ad);

        void onLoadFailed(String reason);
    }
}
