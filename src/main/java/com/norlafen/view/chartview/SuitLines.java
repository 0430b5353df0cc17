/*
 * Lays out the Units as a strip: point i sits at i * pointSpace, and offsetX moves the strip left
 * so the window shows the part from offsetX to offsetX + contentWidth. feedWithAnim and
 * setDateSection set pointSpace and offsetX at once when the view has a width, and otherwise keep
 * the request for onSizeChanged. Dragging, flinging through OverScroller and computeScroll only
 * change offsetX. After each change updateYRange refits the value axis to the shown points, and
 * reportEdge sends the shown index range when movement ends. onDraw draws the grid, then the
 * clipped line, fill and points, then the texts and goal line, with animProgress raising every
 * point from the bottom.
 */
package com.norlafen.view.chartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.norlafen.view.R;
import com.norlafen.view.utils.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * Trend line chart: one point per Unit, oldest on the left, with the day under each point and the
 * value text above it. Seven points fill the width; dragging moves the window, and when it stops
 * the indexes of the first and last fully shown points go to GetEdgeImp. A tap reports the point
 * under the finger (or -1) to CheckPointImp. The value axis follows the shown points, and its new
 * lower bound goes to YScrollLenster. For "weight" the goal Unit is drawn as a dashed line.
 */
public class SuitLines extends View {

    /**
     * Called when the window stops moving, and after new data or a date section is set:
     * indexsSection[0] is the first and indexsSection[1] the last point shown.
     */
    public interface GetEdgeImp {
        void requestLeftEdge(SuitLines view, int[] indexsSection);
    }

    /**
     * Called on a tap with the index of the point under it, or -1 when no point is there.
     */
    public interface CheckPointImp {
        void checkIndex(SuitLines view, int index);
    }

    /**
     * Called when the value at the bottom of the chart changes as the window moves.
     */
    public interface YScrollLenster {
        void scrrolYOffset(float yValue);
    }

    private static final int DEFAULT_VISIBLE_POINTS = 7;
    private static final int GRID_LINES = 4;
    private static final long ANIM_DURATION = 600;

    /**
     * The chart's own copy; feedWithAnim replaces its contents, so later changes to the caller's
     * list do not reach the chart.
     */
    private final List<Unit> datas = new ArrayList<>();
    /**
     * Metric name from feedWithAnim; only "weight" turns on the goal line.
     */
    private String type;
    private Unit goalUnit;
    private int lineColor = Color.BLACK;
    private int fillEndColor = Color.WHITE;
    private GetEdgeImp edgeImp;
    private CheckPointImp pointImp;
    private YScrollLenster yScrollLenster;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dashes of 4 dp drawn and 3 dp left out, used only for the goal line.
     */
    private final DashPathEffect goalDash;
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final float paddingSide;
    private final float paddingTop;
    private final float paddingBottom;
    private final float pointRadius;
    private final float selectedRadius;
    private final float labelSpace;
    /**
     * Smallest reach of a tap around a point; hitIndex widens it to half the point spacing.
     */
    private final float hitRadius;

    /** Distance in px between two neighbouring points. */
    private float pointSpace;
    /** How far the first point lies left of the chart's left edge. */
    private float offsetX;
    /**
     * minY and maxY are the values mapped to the bottom and top of the content area, refitted by
     * updateYRange.
     */
    private float minY;
    private float maxY = 1;
    /**
     * Scales each point's height above the bottom during the entry animation; 1 when no animation
     * runs.
     */
    private float animProgress = 1f;
    private ValueAnimator animator;
    /**
     * Index of the tapped point, or -1; new data clears it.
     */
    private int selectedIndex = -1;
    private boolean dragging;
    private boolean flinging;
    private float downX;
    private float downY;
    private float lastX;
    /** Data or a section came before the view had a size; the window is set in onSizeChanged. */
    private boolean windowPending;
    /**
     * A section asked for before the view had a width, applied after the default window in
     * onSizeChanged; only the latest request is kept.
     */
    private int[] pendingSection;

    public SuitLines(Context context) {
        this(context, null);
    }

    public SuitLines(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuitLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        paddingSide = dp(24);
        paddingTop = dp(30);
        paddingBottom = dp(28);
        pointRadius = dp(3);
        selectedRadius = dp(5);
        labelSpace = dp(42);
        hitRadius = dp(20);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(dp(1.5f));
        valueTextPaint.setTextSize(sp(11));
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint.setTextSize(sp(10));
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        axisTextPaint.setColor(getResources().getColor(R.color.suitlines_axis_text));
        gridPaint.setColor(getResources().getColor(R.color.suitlines_grid));
        gridPaint.setStrokeWidth(1);
        goalPaint.setColor(getResources().getColor(R.color.suitlines_goal));
        goalPaint.setStrokeWidth(dp(1));
        goalPaint.setTextSize(sp(10));
        goalPaint.setTextAlign(Paint.Align.RIGHT);
        goalDash = new DashPathEffect(new float[]{dp(4), dp(3)}, 0);
        // Installs the default black line and white fill end; the fill shader waits for a height.
        setDefaultOneLineColor(new int[]{lineColor, fillEndColor});
    }

    /**
     * colors[0] draws the line, the points and the value texts; the area under the line fades
     * from it to the last colour.
     */
    public void setDefaultOneLineColor(int[] colors) {
        lineColor = colors[0];
        // A one-element array uses the same colour for both ends of the fill.
        fillEndColor = colors[colors.length - 1];
        linePaint.setColor(lineColor);
        valueTextPaint.setColor(lineColor);
        updateFillShader();
        invalidate();
    }

    public void setEdgeImp(GetEdgeImp edgeImp) {
        this.edgeImp = edgeImp;
    }

    public void setPointImp(CheckPointImp pointImp) {
        this.pointImp = pointImp;
    }

    public void setyScrollLenster(YScrollLenster yScrollLenster) {
        this.yScrollLenster = yScrollLenster;
    }

    /**
     * The goal value and its text, drawn as a dashed line on the weight chart.
     */
    public void setGoalUnit(Unit goalUnit) {
        this.goalUnit = goalUnit;
        updateYRange();
        invalidate();
    }

    /**
     * Shows new points of the given metric with the newest at the right edge; the line rises from
     * the bottom.
     */
    public void feedWithAnim(List<Unit> data, String type) {
        datas.clear();
        datas.addAll(data);
        this.type = type;
        // New data drops the selection, stops any fling and discards a section waiting for a size,
        // since the old indexes no longer match.
        selectedIndex = -1;
        scroller.forceFinished(true);
        flinging = false;
        pendingSection = null;
        if (getWidth() > 0) {
            resetWindow();
        } else {
            windowPending = true;
        }
        startAnim();
    }

    /**
     * Fits the points from index start to index end into the width, start at the left edge.
     */
    public void setDateSection(int start, int end) {
        // With no data the section is ignored, so it has to come after feedWithAnim.
        if (datas.isEmpty()) {
            return;
        }
        if (getWidth() > 0) {
            applySection(start, end);
        } else {
            pendingSection = new int[]{start, end};
        }
    }

    private void resetWindow() {
        int count = datas.size();
        float width = contentWidth();
        if (count <= 1) {
            // A single point gets the whole width as spacing; minOffset centres it.
            pointSpace = width;
        } else {
            // With 30 points and a content width of 600 px the spacing is 600 / 6 = 100, so seven
            // points show; with 4 points it is 200 and all of them fill the width.
            pointSpace = width / (Math.min(count, DEFAULT_VISIBLE_POINTS) - 1);
        }
        // The window starts at its right end, so the newest point sits at the right edge.
        offsetX = maxOffset();
        updateYRange();
        reportEdge();
        invalidate();
    }

    private void applySection(int start, int end) {
        int last = datas.size() - 1;
        // Both indexes are clamped into 0..last and swapped if given in reverse.
        start = Math.max(0, Math.min(start, last));
        end = Math.max(0, Math.min(end, last));
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        scroller.forceFinished(true);
        flinging = false;
        if (end > start) {
            // Start 10, end 14 and width 600 give spacing 150 and offset 1500, which puts point 10
            // on the left edge and point 14 on the right.
            pointSpace = contentWidth() / (end - start);
            offsetX = start * pointSpace;
        } else {
            // A one-point section keeps the current spacing and centres that point.
            offsetX = start * pointSpace - contentWidth() / 2;
        }
        // Near either end of the data the clamp can move the window, so the section may not start
        // exactly at the left edge.
        offsetX = clampOffset(offsetX);
        updateYRange();
        reportEdge();
        invalidate();
    }

    private void startAnim() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            // Reset to full height so a chart that is attached again is not left frozen halfway
            // through its rise.
            animProgress = 1f;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the content's top and bottom in px, so it must be rebuilt for each
        // new height.
        updateFillShader();
        if (datas.isEmpty() || w <= 0) {
            return;
        }
        // A first real size or waiting data gets the default window; a plain resize keeps the
        // position but re-clamps it, since the width changes maxOffset.
        if (windowPending || oldw <= 0) {
            windowPending = false;
            resetWindow();
        } else {
            offsetX = clampOffset(offsetX);
        }
        if (pendingSection != null) {
            // Applied after the default window, so the requested section wins.
            applySection(pendingSection[0], pendingSection[1]);
            pendingSection = null;
        }
    }

    private float contentLeft() {
        return paddingSide;
    }

    private float contentWidth() {
        return Math.max(0, getWidth() - 2 * paddingSide);
    }

    private float contentTop() {
        return paddingTop;
    }

    private float contentBottom() {
        return getHeight() - paddingBottom;
    }

    private float minOffset() {
        // A single point stands in the middle.
        return datas.size() == 1 ? -contentWidth() / 2 : 0;
    }

    private float maxOffset() {
        // With 30 points, spacing 100 and width 600 this is 2900 - 600 = 2300; when all points
        // fit, it falls to minOffset.
        return Math.max(minOffset(), (datas.size() - 1) * pointSpace - contentWidth());
    }

    private float clampOffset(float offset) {
        return Math.max(minOffset(), Math.min(offset, maxOffset()));
    }

    private float pointX(int index) {
        // With paddingSide 24 px, offsetX 2300 and spacing 100, point 29 lands at 24 + 2900 - 2300
        // = 624, the right content edge.
        return contentLeft() + index * pointSpace - offsetX;
    }

    private float pointY(float value) {
        float range = maxY - minY;
        float height = contentBottom() - contentTop();
        // minY maps to the bottom and maxY to the top; with range 60..80, height 200 and value 70
        // the point is 100 px up, or 50 px at animProgress 0.5.
        return contentBottom() - (value - minY) / range * height * animProgress;
    }

    private int firstShown() {
        if (datas.size() == 1) {
            return 0;
        }
        // The 0.5 px allowance keeps rounding from dropping a point that sits exactly on the edge;
        // offsetX 250 and spacing 100 give ceil(2.495) = 3, since point 2 is cut.
        int first = (int) Math.ceil((offsetX - 0.5f) / pointSpace);
        return Math.max(0, Math.min(first, datas.size() - 1));
    }

    private int lastShown() {
        if (datas.size() == 1) {
            return 0;
        }
        // With offsetX 250, width 600 and spacing 100: floor(8.505) = 8, at x 550; point 9 would
        // be at 650, past the edge.
        int last = (int) Math.floor((offsetX + contentWidth() + 0.5f) / pointSpace);
        // Never before firstShown, even when no point is fully inside.
        return Math.max(firstShown(), Math.min(last, datas.size() - 1));
    }

    private boolean showGoal() {
        return goalUnit != null && goalUnit.getValue() > 0 && "weight".equals(type);
    }

    private void reportEdge() {
        if (edgeImp != null && !datas.isEmpty()) {
            // A fresh array each call, so the listener may keep it.
            edgeImp.requestLeftEdge(this, new int[]{firstShown(), lastShown()});
        }
    }

    /**
     * Fits the value axis to the shown points (and their neighbours, whose lines enter the chart)
     * and, on the weight chart, the goal.
     */
    private void updateYRange() {
        if (datas.isEmpty()) {
            return;
        }
        // The neighbours count too, because their segments cross into the view.
        int from = Math.max(0, firstShown() - 1);
        int to = Math.min(datas.size() - 1, lastShown() + 1);
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            float value = datas.get(i).getValue();
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        if (showGoal()) {
            min = Math.min(min, goalUnit.getValue());
            max = Math.max(max, goalUnit.getValue());
        }
        // The margin is 20% of the spread, or 10% of the value (at least 1) when all values are
        // equal: 60..80 becomes 56..84, and all 70 becomes 63..77.
        float margin = max > min ? (max - min) * 0.2f : Math.max(1f, Math.abs(max) * 0.1f);
        float newMin = min - margin;
        maxY = max + margin;
        // The listener hears only changes of the lower bound; maxY changes silently.
        if (newMin != minY) {
            minY = newMin;
            if (yScrollLenster != null) {
                yScrollLenster.scrrolYOffset(minY);
            }
        }
    }

    private void updateFillShader() {
        if (getHeight() <= 0) {
            return;
        }
        // Only RGB is taken: the top uses the line colour at alpha 0x66, the bottom the end colour
        // at alpha 0x11.
        int startColor = Color.argb(0x66, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
        int endColor = Color.argb(0x11, Color.red(fillEndColor), Color.green(fillEndColor), Color.blue(fillEndColor));
        fillPaint.setShader(new LinearGradient(0, contentTop(), 0, contentBottom(), startColor, endColor,
                Shader.TileMode.CLAMP));
    }

    /**
     * "yyyy-MM-dd" days are shown as "MM/dd".
     */
    private static String dayLabel(Unit unit) {
        String day = unit.getExtX();
        if (day != null && day.length() >= 10) {
            // Characters 5 to 9 are the month and day, with the dash turned into a slash; shorter
            // strings are shown as they are and null as empty.
            return day.substring(5, 10).replace('-', '/');
        }
        return day == null ? "" : day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = contentLeft();
        float right = left + contentWidth();
        float top = contentTop();
        float bottom = contentBottom();
        for (int i = 0; i < GRID_LINES; i++) {
            // Four evenly spaced lines, the first at the content top and the last at the bottom,
            // drawn even without data.
            float y = top + (bottom - top) * i / (GRID_LINES - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
        }
        if (datas.isEmpty() || getWidth() <= 0) {
            return;
        }

        int first = firstShown();
        int last = lastShown();
        // One neighbour on each side is drawn, so the line runs on past the edges instead of
        // stopping at the last full point.
        int from = Math.max(0, first - 1);
        int to = Math.min(datas.size() - 1, last + 1);

        int save = canvas.save();
        // The clip reaches half the side padding past the content, so the neighbours' segments
        // stop there instead of covering the padding.
        canvas.clipRect(left - paddingSide / 2, 0, right + paddingSide / 2, getHeight());
        linePath.reset();
        fillPath.reset();
        for (int i = from; i <= to; i++) {
            float x = pointX(i);
            float y = pointY(datas.get(i).getValue());
            if (i == from) {
                linePath.moveTo(x, y);
                // The fill starts on the bottom under the first point, follows the line and
                // returns to the bottom under the last, closing the area under the line.
                fillPath.moveTo(x, bottom);
            } else {
                linePath.lineTo(x, y);
            }
            fillPath.lineTo(x, y);
        }
        fillPath.lineTo(pointX(to), bottom);
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);

        for (int i = from; i <= to; i++) {
            float x = pointX(i);
            float y = pointY(datas.get(i).getValue());
            // The selected point is a larger filled dot; the others are white dots with a ring in
            // the line colour.
            if (i == selectedIndex) {
                pointPaint.setStyle(Paint.Style.FILL);
                pointPaint.setColor(lineColor);
                canvas.drawCircle(x, y, selectedRadius, pointPaint);
            } else {
                pointPaint.setStyle(Paint.Style.FILL);
                pointPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, pointRadius, pointPaint);
                pointPaint.setStyle(Paint.Style.STROKE);
                pointPaint.setColor(lineColor);
                canvas.drawCircle(x, y, pointRadius, pointPaint);
            }
        }
        canvas.restoreToCount(save);

        // Texts only for the points fully shown, so none is cut at the edges.
        boolean labelEach = pointSpace >= labelSpace;
        // With labelSpace 42 px and spacing 20, the step is 3: days show at indexes divisible by 3
        // and value text only for the selected point. Steps count indexes, so labels stay on the
        // same points while scrolling.
        int dayStep = labelEach ? 1 : (int) Math.ceil(labelSpace / pointSpace);
        float valueTextOffset = selectedRadius + dp(4);
        // Puts the day texts roughly in the middle of the bottom padding.
        float dayTextY = getHeight() - paddingBottom / 2 + axisTextPaint.getTextSize() / 2;
        for (int i = first; i <= last; i++) {
            Unit unit = datas.get(i);
            float x = pointX(i);
            if (labelEach || i == selectedIndex) {
                canvas.drawText(unit.getText(), x, pointY(unit.getValue()) - valueTextOffset, valueTextPaint);
            }
            if (i % dayStep == 0 || i == selectedIndex) {
                canvas.drawText(dayLabel(unit), x, dayTextY, axisTextPaint);
            }
        }

        if (showGoal()) {
            float goalY = pointY(goalUnit.getValue());
            goalPaint.setStyle(Paint.Style.STROKE);
            goalPaint.setPathEffect(goalDash);
            canvas.drawLine(left, goalY, right, goalY, goalPaint);
            goalPaint.setStyle(Paint.Style.FILL);
            goalPaint.setPathEffect(null);
            // The goal text is right-aligned at the content's right edge, just above the dashed
            // line.
            canvas.drawText(goalUnit.getText(), right, goalY - dp(4), goalPaint);
        }
    }

    /**
     * The point whose column holds x, or -1.
     */
    private int hitIndex(float x) {
        if (datas.isEmpty()) {
            return -1;
        }
        // With spacing 100 and hitRadius 40 the reach is 50, so any x between two points hits the
        // nearer one.
        float reach = Math.max(hitRadius, pointSpace / 2);
        int found = -1;
        float best = Float.MAX_VALUE;
        // Only fully shown points can be tapped.
        for (int i = firstShown(); i <= lastShown(); i++) {
            float distance = Math.abs(pointX(i) - x);
            if (distance <= reach && distance < best) {
                best = distance;
                found = i;
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained on the first event of a gesture and recycled by endTouch on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching during a fling stops the window where it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                downX = x;
                downY = event.getY();
                lastX = x;
                dragging = false;
                // Claiming the down makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag needs a mostly horizontal move beyond the slop; until then the parent may
                // still take vertical gestures.
                if (!dragging && Math.abs(x - downX) > touchSlop
                        && Math.abs(x - downX) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    flinging = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && !datas.isEmpty()) {
                    // Moving the finger right lowers offsetX and shows older points.
                    offsetX = clampOffset(offsetX - (x - lastX));
                    updateYRange();
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    // A fling needs enough speed and room to move; otherwise the edge is reported
                    // at once.
                    if (Math.abs(velocity) > minFlingVelocity && maxOffset() > minOffset()) {
                        flinging = true;
                        // The velocity is negated because the window moves against the finger; the
                        // offset bounds are truncated to int.
                        scroller.fling((int) offsetX, 0, (int) -velocity, 0,
                                (int) minOffset(), (int) maxOffset(), 0, 0);
                        postInvalidateOnAnimation();
                    } else {
                        reportEdge();
                    }
                } else {
                    // An up without a drag is a tap; a tap away from every point gives -1 and
                    // clears the selection.
                    selectedIndex = hitIndex(x);
                    invalidate();
                    performClick();
                    if (pointImp != null) {
                        pointImp.checkIndex(this, selectedIndex);
                    }
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    reportEdge();
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Clamped because the scroller's bounds were truncated to int.
            offsetX = clampOffset(scroller.getCurrX());
            updateYRange();
            postInvalidateOnAnimation();
        } else if (flinging) {
            // Cleared first so the edge is reported once per fling.
            flinging = false;
            reportEdge();
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
