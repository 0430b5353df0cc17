package com.norlafen.btcontrol.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.norlafen.btcontrol.R;

/**
 * Ring gauge of the home card: a 270 degree ring open at the bottom, split into equally long
 * coloured bands, one per standard weight range, with a marker at the current weight and the
 * unit in the opening. Within a band the marker sits in proportion to the band's two limits.
 */
public class MyRound extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mRoundWidth;
    private String mUnit;
    private int[] mColors = new int[0];
    private float[] mStandWeights;
    private float mWeight;
    /** Marker angle from the ring's start, 0 to SWEEP_ANGLE. */
    private float mMarkerAngle;
    private ValueAnimator mAnimator;

    public MyRound(Context context) {
        super(context);
        init(context);
    }

    public MyRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mRoundWidth = Math.round(12 * getResources().getDisplayMetrics().density);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.BUTT);
        mMarkerPaint.setColor(ContextCompat.getColor(context, R.color.view_round_marker));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.view_round_text));
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Ring thickness in px. */
    public void setRoundwidth(int roundWidth) {
        mRoundWidth = roundWidth;
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit;
        invalidate();
    }

    /** Band colours as colour resource ids, lowest range first. */
    public void setStandColors(int[] colorResIds) {
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            mColors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        invalidate();
    }

    /** Limits of the bands in kg, ascending: one more value than there are bands. */
    public void setStandWeights(float[] standWeights) {
        mStandWeights = standWeights;
        invalidate();
    }

    /** Moves the marker to weight (kg) with a short animation. */
    public void curWeight(float weight) {
        mWeight = weight;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mMarkerAngle, angleOf(weight));
        mAnimator.setDuration(600);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMarkerAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private int bandCount() {
        return Math.max(1, mColors.length);
    }

    /** Angle of weight along the ring: its band, then its place between the band's limits. */
    private float angleOf(float weight) {
        float bandSweep = SWEEP_ANGLE / bandCount();
        if (mStandWeights == null || mStandWeights.length < 2) {
            return 0f;
        }
        int bands = Math.min(bandCount(), mStandWeights.length - 1);
        for (int i = 0; i < bands; i++) {
            float low = mStandWeights[i];
            float high = mStandWeights[i + 1];
            if (weight < high || weight <= low || i == bands - 1) {
                float fraction = high > low ? (weight - low) / (high - low) : 0f;
                return (i + Math.max(0f, Math.min(1f, fraction))) * bandSweep;
            }
        }
        return 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mMarkerAngle = angleOf(mWeight);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= mRoundWidth) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - mRoundWidth) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRingPaint.setStrokeWidth(mRoundWidth);
        int bands = bandCount();
        float bandSweep = SWEEP_ANGLE / bands;
        for (int i = 0; i < bands; i++) {
            mRingPaint.setColor(mColors.length == 0
                    ? ContextCompat.getColor(getContext(), R.color.view_round_track) : mColors[i]);
            canvas.drawArc(mRect, START_ANGLE + i * bandSweep, bandSweep, false, mRingPaint);
        }

        double angle = Math.toRadians(START_ANGLE + mMarkerAngle);
        float mx = cx + (float) (radius * Math.cos(angle));
        float my = cy + (float) (radius * Math.sin(angle));
        canvas.drawCircle(mx, my, mRoundWidth * 0.75f, mMarkerPaint);
        mRingPaint.setColor(mColors.length == 0 ? 0xFF999999 : mColors[Math.min(bands - 1, (int) (mMarkerAngle / bandSweep))]);
        mRingPaint.setStrokeWidth(mRoundWidth / 4f);
        canvas.drawCircle(mx, my, mRoundWidth * 0.75f, mRingPaint);

        if (mUnit != null) {
            // Centred in the opening, which spans from about 0.7 to 1 radius below the centre.
            float textY = cy + radius * 0.85f - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            canvas.drawText(mUnit, cx, textY, mTextPaint);
        }
    }
}
