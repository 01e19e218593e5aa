/*
 * Polls the tracked view's on-screen area every 100 ms on the main looper while root is attached,
 * and fires the listener once that area has stayed at or above minVisiblePx for minVisibleMillis.
 * visibleSince marks the start of the current unbroken visible stretch and is shared by check and
 * the detach handler; once impressed is set, polling stops for good.
 */
package com.daldarel.adhub.daldarel;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Watches a view while root is attached to a window and calls the listener once, the first time
 * the tracked view has shown at least minVisiblePx pixels for minVisibleMillis without a break.
 */
public class ImpressionTracker implements View.OnAttachStateChangeListener {

    private static final long CHECK_INTERVAL_MILLIS = 100;

    private final View tracked;
    private final int minVisiblePx;
    private final int minVisibleMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect visibleRect = new Rect();
    private Listener listener;
    /**
     * -1 means no visible stretch is running.
     */
    private long visibleSince = -1;
    private boolean impressed;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (impressed) {
                return;
            }
            if (isVisibleEnough()) {
                long now = SystemClock.uptimeMillis();
                if (visibleSince < 0) {
                    visibleSince = now;
                }
                // With minVisibleMillis 1000 and the view visible from uptime 5000, the first
                // check at 6000 or later fires; one failed check in between starts the count
                // again.
                if (now - visibleSince >= minVisibleMillis) {
                    impressed = true;
                    if (listener != null) {
                        listener.onImpression();
                    }
                    // No repost here, so polling ends after the single impression.
                    return;
                }
            } else {
                visibleSince = -1;
            }
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }
    };

    public ImpressionTracker(Context context, View root, View tracked, int minVisiblePx, int minVisibleMillis) {
        this.tracked = tracked;
        this.minVisiblePx = minVisiblePx;
        this.minVisibleMillis = minVisibleMillis;
        root.addOnAttachStateChangeListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean isVisibleEnough() {
        if (!tracked.isShown() || !tracked.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // The area is multiplied as long so a large rect cannot overflow int before the compare.
        return (long) visibleRect.width() * visibleRect.height() >= minVisiblePx;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Removing first keeps a repeated attach from running two check loops at once.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Time seen before the detach does not count towards the next attach.
        handler.removeCallbacks(check);
        visibleSince = -1;
    }

    public interface Listener {
        void onImpression();
    }
}
