/*
 * Draws WAVES filled circles around the view's centre, each growing from 0 to the smaller
 * half-size while its opacity falls to zero. The circles are a third of a cycle apart, so a new
 * ring starts as another one vanishes. start() creates an endless linear ValueAnimator whose
 * updates store the phase and redraw, and onDraw derives every ring from that one phase. Detaching
 * cancels and drops the animator, so the view stays blank until start() is called again.
 */
package com.norlafen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

/**
 * Searching animation: rings that grow from the centre and fade out, one after the other, for as
 * long as the view is attached after start().
 */
public class WaveView extends View {

    private static final int WAVES = 3;
    private static final long DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /** Animation phase from 0 to 1; wave i is phase + i / WAVES ahead. */
    private float mPhase;
    private int mColor;

    public WaveView(Context context) {
        super(context);
        init(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mColor = ContextCompat.getColor(context, R.color.view_wave);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Starts the waves; a second call keeps the running animation. */
    public void start() {
        // A running animator is kept, so a repeated call does not restart the waves from the
        // centre.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Dropping the animator makes onDraw draw nothing and lets a later start() build a
            // fresh one.
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVES; i++) {
            // With phase 0.8 and i = 1, progress is (0.8 + 0.333) % 1 = 0.133, a small new ring; i
            // = 2 gives 0.467.
            float progress = (mPhase + (float) i / WAVES) % 1f;
            // A ring starts at 60% of the colour's own alpha and fades linearly to 0 as it reaches
            // full size.
            int alpha = Math.round(Color.alpha(mColor) * 0.6f * (1f - progress));
            // Keeps the colour's RGB and puts the computed alpha into its top byte.
            mPaint.setColor((mColor & 0x00FFFFFF) | (alpha << 24));
            canvas.drawCircle(cx, cy, maxRadius * progress, mPaint);
        }
    }
}
