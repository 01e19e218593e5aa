/*
 * Stand-in for com.willy.ratingbar.BaseRatingBar (the "SimpleRatingBar" widget library, which no
 * registry serves here). A plain view inflatable from XML that keeps a rating and tells its
 * listener when the rating changes; no stars are drawn.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        // Unlike the real widget, this ignores XML attributes such as a preset rating, so the
        // rating always starts at 0.
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    /** How a rating is chosen (the real widget sets it from touches on its stars). */
    public void setRating(float rating) {
        if (rating == this.rating) return;
        this.rating = rating;
        if (listener != null) listener.onRatingChange(this, rating);
    }
}
