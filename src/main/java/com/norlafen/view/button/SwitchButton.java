/*
 * Draws a pill-shaped track whose colour blends from the off colour to the on colour as mPosition
 * goes from 0 to 1, with a thumb circle moving along it. A tap reaches performClick, which flips
 * mChecked, animates mPosition over 150 ms and calls the listener at once, before the thumb
 * arrives. setChecked cancels any running animation and jumps straight to the end position.
 * onMeasure asks for 50 by 30 dp plus padding.
 */
package com.norlafen.view.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.norlafen.view.R;

/**
 * On/off switch: a rounded track with a round thumb that slides to the right when on. A tap
 * toggles it and tells the listener; setChecked only changes the shown state.
 */
public class SwitchButton extends View {

    public interface OnChangedListener {
        void OnChanged(SwitchButton v, boolean checkState);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnChangedListener mListener;
    /**
     * The logical state; it changes at once on a tap, while mPosition follows during the
     * animation.
     */
    private boolean mChecked;
    /** Thumb position, 0 at the left (off) to 1 at the right (on). */
    private float mPosition;
    private ValueAnimator mAnimator;
    private int mOnColor;
    private int mOffColor;
    private int mThumbColor;

    public SwitchButton(Context context) {
        super(context);
        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mOnColor = ContextCompat.getColor(context, R.color.view_switch_on);
        mOffColor = ContextCompat.getColor(context, R.color.view_switch_off);
        mThumbColor = ContextCompat.getColor(context, R.color.view_switch_thumb);
        // Being clickable lets the view's own tap handling reach performClick.
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** Shows the state at once, without telling the listener. */
    public void setChecked(boolean checked) {
        if (mAnimator != null) {
            // Cancelled first, so a running tap animation cannot overwrite the new position on its
            // next update.
            mAnimator.cancel();
        }
        mChecked = checked;
        mPosition = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        mChecked = !mChecked;
        // Animating from the current mPosition lets a second quick tap reverse the thumb from
        // where it is.
        animateTo(mChecked ? 1f : 0f);
        if (mListener != null) {
            // The listener runs before super.performClick, which handles any OnClickListener.
            mListener.OnChanged(this, mChecked);
        }
        return super.performClick();
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A tap halfway through an animation to 1 runs from 0.5 back to 0.
        mAnimator = ValueAnimator.ofFloat(mPosition, target);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize fits the wanted size into the parent's spec; at density 2 without padding
        // the view asks for 100 by 60 px.
        setMeasuredDimension(
                resolveSize(Math.round(50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.round(30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        mRect.set(left, top, left + width, top + height);
        // mPosition is the blend ratio: 0 gives the off colour, 1 the on colour, 0.5 an even mix.
        mPaint.setColor(ColorUtils.blendARGB(mOffColor, mOnColor, mPosition));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Gap between track edge and thumb: height 60 gives radius 30, inset 4 and thumb radius
        // 26; any height under 15 px keeps the 1 px minimum.
        float inset = Math.max(1f, height / 15f);
        float thumbRadius = radius - inset;
        // With width 100 and height 60 the thumb centre moves from 30 (off) to 70 (on) px after
        // the left padding.
        float cx = left + radius + (width - 2 * radius) * mPosition;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }
}
