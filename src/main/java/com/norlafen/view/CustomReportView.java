package com.norlafen.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Level bar of one body indicator: equally wide coloured segments, one per level, the threshold
 * values under the boundaries between them, the range ends under the bar ends, the level names
 * under the segments, and above the bar a face (or a plain pointer) at the measured value. Inside
 * a segment the value is placed in proportion to the segment's two bounds.
 */
public class CustomReportView extends View {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mDensity;

    private final List<Integer> mColors = new ArrayList<>();
    /** Labels under the segments, one per segment. */
    protected String[] mSegmentNames;
    /** Labels under the boundaries between segments, one per boundary. */
    protected String[] mMarks;
    protected String mStartLabel;
    protected String mEndLabel;
    /** Values at the boundaries between segments; null shows no pointer. */
    protected float[] mThresholds;
    protected float mMin;
    protected float mMax;
    protected float mValue;
    protected Drawable mFace;

    public CustomReportView(Context context) {
        this(context, null);
    }

    public CustomReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.view_report_text));
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mPointerPaint.setColor(ContextCompat.getColor(context, R.color.view_report_pointer));
    }

    /** Segment colours as colour resource ids, from the lowest level up. */
    public void setColors(List<Integer> colorResIds) {
        mColors.clear();
        for (Integer id : colorResIds) {
            mColors.add(ContextCompat.getColor(getContext(), id));
        }
        invalidate();
    }

    /**
     * @param tag           the indicator's name for the caller; not drawn
     * @param startAndEnd   labels of the two range ends, which must be numbers: they are also
     *                      the outer bounds of the first and last segment
     * @param marks         labels of the thresholds
     * @param standardNames string resource ids of the level names, one per segment
     * @param thresholds    values between the segments, lowest first; there is one segment more
     * @param value         measured value
     * @param faceResId     drawable shown at the value, -1 for a plain pointer
     * @param reserved      always -1 at the callers; not used
     */
    public void setContent(String tag, String[] startAndEnd, String[] marks, int[] standardNames, float[] thresholds,
                           float value, int faceResId, int reserved) {
        mMarks = marks;
        mThresholds = thresholds;
        mValue = value;
        mSegmentNames = new String[standardNames == null ? 0 : standardNames.length];
        for (int i = 0; i < mSegmentNames.length; i++) {
            try {
                mSegmentNames[i] = getContext().getString(standardNames[i]);
            } catch (Resources.NotFoundException e) {
                mSegmentNames[i] = null;
            }
        }
        mStartLabel = startAndEnd != null && startAndEnd.length > 0 ? startAndEnd[0] : null;
        mEndLabel = startAndEnd != null && startAndEnd.length > 1 ? startAndEnd[1] : null;
        float low = thresholds != null && thresholds.length > 0 ? Math.min(value, thresholds[0]) : value;
        float high = thresholds != null && thresholds.length > 0 ? Math.max(value, thresholds[thresholds.length - 1]) : value;
        mMin = parse(mStartLabel, low);
        mMax = parse(mEndLabel, high);
        setFace(faceResId);
        requestLayout();
        invalidate();
    }

    protected void setFace(int faceResId) {
        mFace = faceResId == -1 ? null : ContextCompat.getDrawable(getContext(), faceResId);
    }

    private static float parse(String text, float fallback) {
        try {
            return text == null ? fallback : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private int segmentCount() {
        return mThresholds != null ? mThresholds.length + 1 : Math.max(1, mColors.size());
    }

    private float pointerHeight() {
        return 22 * mDensity;
    }

    private float barHeight() {
        return 8 * mDensity;
    }

    private float lineHeight() {
        return mTextPaint.descent() - mTextPaint.ascent() + 2 * mDensity;
    }

    private float sidePadding() {
        return 14 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(pointerHeight() + barHeight() + 4 * mDensity + 2 * lineHeight())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** x of value on the bar: its segment, then its place between that segment's bounds. */
    private float valueToX(float value, float barLeft, float segmentWidth) {
        int count = segmentCount();
        for (int i = 0; i < count; i++) {
            float low = i == 0 ? mMin : mThresholds[i - 1];
            float high = i == count - 1 ? mMax : mThresholds[i];
            if (value < high || i == count - 1) {
                float fraction = high > low ? (value - low) / (high - low) : 0.5f;
                return barLeft + (i + Math.max(0f, Math.min(1f, fraction))) * segmentWidth;
            }
        }
        return barLeft;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barLeft = getPaddingLeft() + sidePadding();
        float barRight = getWidth() - getPaddingRight() - sidePadding();
        if (barRight <= barLeft) {
            return;
        }
        int count = segmentCount();
        float segmentWidth = (barRight - barLeft) / count;
        float barTop = getPaddingTop() + pointerHeight();
        float barBottom = barTop + barHeight();

        // Bar with rounded ends.
        mRect.set(barLeft, barTop, barRight, barBottom);
        mPath.reset();
        mPath.addRoundRect(mRect, barHeight() / 2, barHeight() / 2, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mPath);
        for (int i = 0; i < count; i++) {
            mBarPaint.setColor(mColors.isEmpty() ? 0xFFDDDDDD : mColors.get(Math.min(i, mColors.size() - 1)));
            canvas.drawRect(barLeft + i * segmentWidth, barTop, barLeft + (i + 1) * segmentWidth, barBottom, mBarPaint);
        }
        canvas.restoreToCount(save);

        // First text row: range ends and boundary labels; second row: segment names.
        float firstBaseline = barBottom + 4 * mDensity - mTextPaint.ascent();
        float secondBaseline = firstBaseline + lineHeight();
        if (mStartLabel != null) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mStartLabel, barLeft, firstBaseline, mTextPaint);
        }
        if (mEndLabel != null) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mEndLabel, barRight, firstBaseline, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; mMarks != null && i < count && i - 1 < mMarks.length; i++) {
            if (mMarks[i - 1] != null) {
                canvas.drawText(mMarks[i - 1], barLeft + i * segmentWidth, firstBaseline, mTextPaint);
            }
        }
        for (int i = 0; mSegmentNames != null && i < count && i < mSegmentNames.length; i++) {
            if (mSegmentNames[i] != null) {
                canvas.drawText(mSegmentNames[i], barLeft + (i + 0.5f) * segmentWidth, secondBaseline, mTextPaint);
            }
        }

        // Face or pointer at the value.
        if (mThresholds == null) {
            return;
        }
        float x = valueToX(mValue, barLeft, segmentWidth);
        if (mFace != null) {
            float size = pointerHeight() - 2 * mDensity;
            mFace.setBounds(Math.round(x - size / 2), Math.round(barTop - 2 * mDensity - size),
                    Math.round(x + size / 2), Math.round(barTop - 2 * mDensity));
            mFace.draw(canvas);
        } else {
            float half = 5 * mDensity;
            mPath.reset();
            mPath.moveTo(x - half, barTop - 2 * mDensity - 2 * half);
            mPath.lineTo(x + half, barTop - 2 * mDensity - 2 * half);
            mPath.lineTo(x, barTop - 2 * mDensity);
            mPath.close();
            canvas.drawPath(mPath, mPointerPaint);
        }
    }
}
