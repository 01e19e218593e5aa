/*
 * ImageView that toggles between a checked and an unchecked drawable, both read from XML
 * attributes along with the starting state. It registers itself as its own click listener, so each
 * tap flips the state, swaps the image and notifies the OnCheckedChangeListener. setChecked does
 * the same from code, but only when the value actually changes.
 */
package com.daldarel.adhub.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.daldarel.adhub.R;

public class CheckImageView extends ImageView implements View.OnClickListener {
    private Drawable checkedDrawable;

    private Drawable uncheckedDrawable;
    private boolean checked;

    private void updateImage() {
        setImageDrawable(checked ? checkedDrawable : uncheckedDrawable);
    }

    public CheckImageView(Context context) {
        this(context, null);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The initial image is set without notifying, since no listener can have been set yet;
        // recycle frees the TypedArray once the values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckImageView);
        checkedDrawable = typedArray.getDrawable(R.styleable.CheckImageView_checkImage);
        uncheckedDrawable = typedArray.getDrawable(R.styleable.CheckImageView_unCheckImage);
        checked = typedArray.getBoolean(R.styleable.CheckImageView_checked, false);
        updateImage();
        // Setting another OnClickListener on this view replaces this one and stops the toggling.
        setOnClickListener(this);
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        updateImage();
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }


    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    private OnCheckedChangeListener listener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        updateImage();
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }

    }
}
