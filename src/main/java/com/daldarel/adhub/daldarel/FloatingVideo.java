/*
 * Shows a cached video ad in a small floating application window over an Activity, using one
 * shared instance per process. load fetches the next ad through VideoAdLoader into nextVideoAd,
 * and a remote config flag can block it. show posts to the main thread, where internalShow moves
 * nextVideoAd into loadedVideoAd, builds the wrapper view, adds it to the window manager and
 * starts prefetching the following ad. The window is inflated and added with the Activity given to
 * attachTo, so attachTo is needed before showing. The host's onPause, onResume and onDestroy
 * should be forwarded so playback pauses and resumes and the window is removed.
 */
package com.daldarel.adhub.daldarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.daldarel.Sdk;
import com.daldarel.adhub.R;
import com.daldarel.adhub.Util;
import com.daldarel.util.FileUtils;
import com.daldarel.util.Logger;

public class FloatingVideo
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Options read only once, when the first instance is built; a videoSize of 0 keeps the
     * layout's own size for the video container.
     */
    public static class Config {
        boolean closeAfterClick;
        public int videoSize;

        public void setCloseAfterClick(boolean closeAfterClick) {
            this.closeAfterClick = closeAfterClick;
        }

        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }
    }


    /**
     * Created lazily in get with double-checked locking; volatile so a thread that sees it
     * non-null also sees a fully built instance.
     */
    private static volatile FloatingVideo INSTANCE;

    /**
     * The view actually added to the window manager, wrapping the inflated layout; it is null
     * whenever no window is attached, which internalRemoveWindow relies on.
     */
    private AdWrapperView realWindow;
    private Context context;
    /**
     * Inflated layout cached by initWindow and reused across shows; attachTo clears it so the next
     * show inflates with the new Activity.
     */
    private View window;
    private VideoView videoView;
    private TextView title, content;
    private WindowManager windowManager;
    private VideoAdLoader videoAdLoader;
    private boolean isShowing;
    /**
     * Set only when onPause stopped a playing video, so onResume restarts playback in just that
     * case.
     */
    private boolean paused;
    private boolean closeAfterClick = false;
    private boolean videoOn;
    private int width,height;

    /**
     * Ad currently on screen, while nextVideoAd holds the prefetched one that the next show will
     * take.
     */
    private Ad loadedVideoAd;

    private Ad nextVideoAd;

    /**
     * Bound to the main looper so show and close can be called from any thread and still reach the
     * window manager on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static final String TAG = FloatingVideo.class.getSimpleName();

    private static final String FLOATING_VIDEO_OPEN = "floatingVideoOn";
    private int videoSize;

    /**
     * The given context serves only the loader and an initial window manager, while views use the
     * Activity from attachTo; the remote flag is read now and again after each successful remote
     * config fetch.
     */
    private FloatingVideo(Context context, String slotId, Config config) {
        videoAdLoader = new VideoAdLoader(context, slotId, Sdk.LOG_FLOATING_VIDEO, TAG);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window = null;
        if (null != config) {
            closeAfterClick = config.closeAfterClick;
            if (config.videoSize != 0)
                videoSize = config.videoSize;
        }
        parseConfigValue();
        Sdk.register(new Sdk.RemoteFetchSuccess() {
            @Override
            public void fetch(FirebaseRemoteConfig config) {
                parseConfigValue();
            }
        });
    }

    private void parseConfigValue() {
        videoOn = FirebaseRemoteConfig.getInstance().getBoolean(FLOATING_VIDEO_OPEN);
        Logger.log(Sdk.LOG_FLOATING_VIDEO, TAG, "floating video remote config: " + FLOATING_VIDEO_OPEN + ":" + videoOn);
    }

    /**
     * @param closeAfterClick whether to close the floating video window after click
     */
    @Deprecated
    public void setClickClose(boolean closeAfterClick) {
        this.closeAfterClick = closeAfterClick;
    }


    public static FloatingVideo get(Context context, String slotId) {
        return get(context, slotId, null);
    }

    /**
     * Later calls return the existing instance and ignore their context, slotId and config.
     */
    public static FloatingVideo get(Context context, String slotId, Config config) {
        if (null == INSTANCE) {
            synchronized (FloatingVideo.class) {
                if (null == INSTANCE) {
                    INSTANCE = new FloatingVideo(context, slotId, config);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * attaches the floating window to the window manager of {@code this} Activity
     */
    public void attachTo(Activity context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Dropping the cached layout and any showing window keeps views built for a previous
        // Activity out of the new one.
        window = null;
        // make sure there is no last cached window
        internalRemoveWindow();
    }

    public void load() {
        // With the remote flag off nothing is fetched, so isLoaded stays false and show does
        // nothing.
        if (!videoOn) {
            Logger.log(Sdk.LOG_FLOATING_VIDEO, TAG, "You have prevent floating from showing");
            return;
        }
        videoAdLoader.load(new VideoAdLoader.LoadCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(Sdk.LOG_FLOATING_VIDEO, TAG, "floating video load success");
                // Replaces any earlier prefetched ad; nothing appears until the next show call
                // takes it.
                nextVideoAd = ad;
            }

            @Override
            public void onLoadFailed(String msg) {
                Logger.log(Sdk.LOG_FLOATING_VIDEO, TAG, msg);
            }
        });
    }

    /**
     * return whether floating window is prepared
     * @return floatingWindow loaded
     */
    public boolean isLoaded() {
        // Ready only if an ad is held and its video file still exists on disk; otherwise a new
        // load starts as a side effect, so polling this also keeps an ad coming.
        boolean canPlay = null != nextVideoAd && FileUtils.exists(nextVideoAd.videoPath);
        if (!canPlay) {
            // trigger next load
            load();
        }
        return canPlay;
    }

    /**
     * return if video AdInfo is still loading
     */
    public boolean isLoading() {
        return videoAdLoader.isLoading();
    }

    /**
     * show floating window with offset x and y, origin(0,0) point is bottom-left
     *      +y
     *      |
     * -x --|-- +x
     *      |
     *      -y
     */
    public void show(final int offsetX, final int offsetY) {
        show(false, offsetX, offsetY);
    }

    /**
     * show floating window with offset x and y, origin(0,0) point is bottom-left
     *      +y
     *      |
     * -x --|-- +x
     *      |
     *      -y
     *
     * @param showTitle ignored, the title stays hidden
     * @deprecated showTitle is ignored
     */
    @Deprecated
    public void show(final boolean showTitle, final int offsetX, final int offsetY) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                internalShow(false,offsetX,offsetY);
            }
        });
    }


    private void internalShow(boolean showTitle,int offsetX,int offsetY) {
        // A second show while a window is up is ignored rather than stacking windows.
        if (isShowing)
            return;
        if (!isLoaded())
            return;
        // Any leftover window is cleared before the prefetched ad is taken, and nextVideoAd is
        // emptied so the same ad cannot be shown twice.
        internalRemoveWindow();
        loadedVideoAd = nextVideoAd;
        nextVideoAd = null;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        View root = initWindow();

        if (showTitle)
            title.setVisibility(View.VISIBLE);
        else
            title.setVisibility(View.GONE);

        title.setText(loadedVideoAd.ad_title);
        content.setText(loadedVideoAd.ad_title);
        Logger.log(Sdk.LOG_FLOATING_VIDEO, TAG, "loaded video path:" + loadedVideoAd.videoPath);
        videoView.setVideoURI(Uri.parse(loadedVideoAd.videoPath));

        realWindow = new AdWrapperView(context);
        realWindow.setAd(loadedVideoAd);

        // With closeAfterClick the whole layout is bound to a click action that also removes the
        // window; otherwise the layout is only set as the call-to-action view.
        if (closeAfterClick) {
            realWindow.bindClickAction(root, new Runnable() {
                @Override
                public void run() {
                    internalRemoveWindow();
                }
            });
        } else {
            realWindow.setCallToActionView(root);
        }


        // 添加 root 信息
        Util.addAdViewToContainer(root, realWindow);

        // Measuring with UNSPECIFIED gives the content's natural size, which becomes the window's
        // fixed width and height.
        realWindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width = realWindow.getMeasuredWidth();
        height = realWindow.getMeasuredHeight();

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //设置window type 下边的flag属性
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Bottom-left gravity makes x grow rightward from the left edge and y grow upward from the
        // bottom, matching the axes in show's comment.
        params.gravity = Gravity.BOTTOM|Gravity.LEFT;
        params.format = PixelFormat.RGBA_8888;
        // offsets address the window centre
        params.x = offsetX - width / 2;
        // For example, a 200 by 120 window shown at (300, 400) gets x 200 and y 340, so it spans
        // 200 to 400 across and 340 to 460 up.
        params.y = offsetY - height / 2;
        params.width = width;
        params.height = height;
        // If adding fails, isShowing stays false, so onPrepared will not start the video.
        try {
            windowManager.addView(realWindow, params);
            isShowing = true;
        } catch (Exception e) {
            isShowing = false;
        }
        realWindow.reset();
        // Prefetches the following ad right away so the next show has one ready.
        load();
    }

    /**
     * 根据一个点和选择角度计算新的坐标
     *
     * @param point
     * @param degree
     * @return
     */
    private Point rotate(Point point, int degree) {
        // Rotates the point counterclockwise about the origin by the rotation matrix, truncating
        // toward zero: rotating (10, 0) by 45 gives (7, 7).
        double radian = Math.toRadians(degree);
        double x = Math.cos(radian) * point.x - Math.sin(radian) * point.y;
        double y = Math.sin(radian) * point.x + Math.cos(radian) * point.y;

        return new Point((int) x, (int) y);
    }


    private View initWindow() {
        if (null == window) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a non-null root, inflate attaches the layout to that new FrameLayout and
            // returns the FrameLayout, so window is the wrapper holding the layout.
            window = inflater.inflate(R.layout.layout_floating_video, new FrameLayout(context));
            title = window.findViewById(R.id.title);
            content = window.findViewById(R.id.content);
            videoView = window.findViewById(R.id.video);
            final View videoContainer = window.findViewById(R.id.video_container);
            // A configured size turns the video container into a square of videoSize pixels on
            // each side.
            if (videoSize != 0) {
                videoContainer.getLayoutParams().width = videoSize;
                videoContainer.getLayoutParams().height = videoSize;
            }
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            // Keeps the video surface drawn above the rest of the floating window's content.
            videoView.setZOrderOnTop(true);
        }
        return window;
    }

    public void close() {
        // Posted like show, so removal runs on the main thread after any show already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                internalRemoveWindow();
            }
        });
    }

    public boolean isShowing() {
        return isShowing;
    }

    private void internalRemoveWindow() {
        // Nothing to do when no window has been added.
        if (null == realWindow)
            return;
        // removeView throws if the view is not attached, for instance after a failed addView; the
        // fields below are cleared either way.
        try {
            windowManager.removeView(realWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowing = false;
        realWindow = null;
        loadedVideoAd = null;
    }

    public void onStart() {

    }

    public void onResume() {
        if (paused && null != videoView) {
            videoView.start();
            paused = false;
        }
    }

    public void onPause() {
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        }
    }

    public void onStop() {

    }

    public void onDestroy() {
        // Removes the window and drops the Activity reference, so attachTo is needed again before
        // another show.
        internalRemoveWindow();
        context = null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback is silent and repeats until the window is removed.
        mediaPlayer.setVolume(0.f, 0.f);
        mediaPlayer.setLooping(true);
        // Preparing can finish before or after the window is added; starting only while showing
        // keeps a video from playing without a window.
        if (isShowing) {
            videoView.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }
}
