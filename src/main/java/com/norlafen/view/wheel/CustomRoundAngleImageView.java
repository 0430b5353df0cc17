/*
 * Clips the image to a rounded rectangle the size of the view before ImageView draws it.
 */
package com.norlafen.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlafen.view.R;

/**
 * ImageView with rounded corners. The radius comes from the rav_radius attribute, 10dp by
 * default.
 */
public class CustomRoundAngleImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attributes are resolved with defStyleAttr, so a theme or style can supply
        // rav_radius.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundAngleImageView, defStyleAttr, 0);
        // The default is 10 dp in px: 30 px at density 3.
        mRadius = a.getDimension(R.styleable.CustomRoundAngleImageView_rav_radius,
                10 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows size changes. It covers the whole view,
        // padding included.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving and restoring limits the clip to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
