package com.norlafen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Level bar of the weight-goal screens: one equally wide segment per colour, the two standard
 * weight limits under the boundaries (setBottomMiddleStr) and optional labels under the
 * segments. The goal screens show no pointer: they pass no thresholds.
 */
public class CustomReportViewForGoalWegiht extends CustomReportView {

    public CustomReportViewForGoalWegiht(Context context) {
        super(context);
    }

    public CustomReportViewForGoalWegiht(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomReportViewForGoalWegiht(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Labels under the boundaries between the segments, lowest first. */
    public void setBottomMiddleStr(String[] labels) {
        mMarks = labels;
        invalidate();
    }

    /**
     * @param tag           the caller's name for the bar; not drawn
     * @param segmentLabels labels under the segments ("" for none)
     * @param thresholds    values between the segments for placing a pointer; null for none
     * @param value         value the pointer shows
     * @param faceResId     drawable shown at the value, -1 for a plain pointer
     */
    public void setContent(String tag, String[] segmentLabels, float[] thresholds, float value, int faceResId) {
        mSegmentNames = segmentLabels;
        mThresholds = thresholds;
        mValue = value;
        mStartLabel = null;
        mEndLabel = null;
        mMin = thresholds != null && thresholds.length > 0 ? Math.min(value, thresholds[0]) : value;
        mMax = thresholds != null && thresholds.length > 0 ? Math.max(value, thresholds[thresholds.length - 1]) : value;
        setFace(faceResId);
        invalidate();
    }
}
