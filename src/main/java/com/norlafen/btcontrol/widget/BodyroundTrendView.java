/*
 * Draws a horizontally scrollable, pinch-zoomable trend chart of PointUtil items. setData finds
 * the lowest and highest values and pads them into a Y range, then lays out the label band, the
 * value column and the plot area. It stores a screen coordinate on every item, works out how far
 * the plot can scroll, and starts scrolled to the far end. onDraw translates the label band and
 * the plot by the shared offsetX, which stays between -maxOffsetX and 0. Dragging changes offsetX
 * directly; pinching changes realBetween, the gap between points, and then the positions and
 * scroll limit are recalculated.
 */
package com.norlafen.btcontrol.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.PointUtil;
import com.norlafen.view.utils.Utili;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势图控件
 */
public class BodyroundTrendView extends View {


    /**
     * Draws each item's value string above its point; in the three-argument setData it gets a
     * fixed grey.
     */
    private Paint valuePaint;
    private Paint linePaint;
    /**
     * Stroke paint for both the point rings and the data line itself, so the line takes the same
     * color and width as the rings.
     */
    private Paint circlePaint;
    /**
     * Filled paint for the small inner dot drawn inside each ring.
     */
    private Paint circlePaint2;
    private Paint bgPaint;
    private Paint textPaint;
    /**
     * Fill paint for the shaded area under the line; its shader is rebuilt on every draw.
     */
    private Paint paints;
    /**
     * Reused for both the stroked line and the closed fill shape, and reset before and after each
     * use.
     */
    private Path path;


    private int bgColor;

    /**
     * Plotting rectangle, used as the clip for the data and as the baseline the shaded area closes
     * onto.
     */
    private RectF contentArea;
    private RectF validArea;
    /**
     * Bottom band that holds the X labels; its top edge is also the lowest point a data circle may
     * reach.
     */
    private RectF xArea;
    private RectF yArea;
    float lastXRight = 0;
    /**
     * Given in dp here and converted to pixels once in the constructor, then used in multiples by
     * calcAreas.
     */
    private int basePadding = 4;//基础间隔

    private float defaultXySize = 8;//坐标轴
    private float defaultValueSize = 8;//具体值

    /**
     * When true, neighbouring points are joined with cubic segments instead of straight lines.
     */
    private boolean curveTag = false;//曲线开关
    /**
     * Padded clone of the lowest or highest item, not an element of datas, so padding it never
     * alters the data.
     */
    private PointUtil maxY;//Y轴轴对称最大值
    private PointUtil minY;//Y轴轴对称最小值
    /**
     * Each item receives its screen position through setXY whenever the layout or the zoom
     * changes.
     */
    private List<PointUtil> datas;

    /**
     * Width of a sample label, used to size the Y column and to offset X labels.
     */
    private float textWidth;
    private float textHeight;
    private int radius;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int maxVelocity;//速率最大值
    /**
     * Vertical span that values map onto: the Y column height minus one text height.
     */
    private float realHeight;
    /**
     * Current horizontal gap between neighbouring points; pinch zoom changes it, kept between
     * minRealBetween and maxRealBetween.
     */
    private float realBetween;
    /**
     * Gap that spreads seven points across the plot width.
     */
    private float maxRealBetween;
    /**
     * Gap that fits every point into the plot width; only recalculated when there are more than
     * TE_SHU_POINT points.
     */
    private float minRealBetween;
    /**
     * Where the current touch began, compared against the release point to spot a tap.
     */
    private float firstX;
    private float firstY;
    /**
     * Furthest distance the plot can scroll left; 0 when all points fit.
     */
    private float maxOffsetX = 0;//偏移值
    /**
     * Horizontal canvas translation, always between -maxOffsetX and 0; more negative shows later
     * points.
     */
    private float offsetX;
    int paintColor;


    public void setCurveTag(boolean curveTag) {
        this.curveTag = curveTag;
    }

    /**
     * Layout steps must run in this order: the Y range feeds getYCalAxle, the areas feed the gaps,
     * the gaps feed the point positions, and those positions feed the scroll limit. The list must
     * not be empty, because getMaxYPoint reads the first item.
     */
    public void setData(List<PointUtil> datas, int bgColor) {

        this.datas = datas;
        this.bgColor = bgColor;
        calYMaxMin(getMaxYPoint());
        calcAreas();
        refrshBetween();
        calcDataXY();

        calcMaxOffset();
        // Starting at -maxOffsetX scrolls right to the last points.
        offsetX = -maxOffsetX;
        invalidate();
    }

    public void setData(List<PointUtil> datas, int bgColor, int paintColor) {
        this.datas = datas;
        this.bgColor = bgColor;
        this.paintColor = paintColor;
        textPaint.setColor(Color.parseColor("#B4B4B4"));
        valuePaint.setColor(Color.parseColor("#646464"));
        // paintColor is a color resource id, resolved through the context, not a color value.
        linePaint.setColor(this.getContext().getResources().getColor(paintColor));
        circlePaint.setColor(this.getContext().getResources().getColor(paintColor));

        calYMaxMin(getMaxYPoint());
        calcAreas();
        refrshBetween();
        calcDataXY();

        calcMaxOffset();
        offsetX = -maxOffsetX;
        invalidate();


    }

    /**
     * Returns clones in the order [min, max], both starting from the first item. The else-if is
     * enough, because a value below the running minimum can never also be above the running
     * maximum.
     */
    public List<PointUtil> getMaxYPoint() {
        List<PointUtil> points = new ArrayList<>();
        PointUtil min = datas.get(0).clone();
        PointUtil max = datas.get(0).clone();
        for (int i = 1; i < datas.size(); i++) {
            if (min.getValue() > datas.get(i).getValue()) {
                min = datas.get(i).clone();
            } else if (max.getValue() < datas.get(i).getValue()) {
                max = datas.get(i).clone();
            }
        }
        points.add(min);
        points.add(max);
        return points;
    }

    /**
     * Widens the range by its own size on each side, with the bottom clamped at 0. For example,
     * values 60 to 70 give a range of 10, so minY is 50 and maxY is 80. If all values are equal,
     * the padding is 5 on each side, which also keeps getYCalAxle from dividing by zero.
     */
    private void calYMaxMin(List<PointUtil> maxAndMinYPos) {
        PointUtil min = maxAndMinYPos.get(0);
        PointUtil max = maxAndMinYPos.get(1);
        float defaultValue = Math.abs(max.getValue() - min.getValue());
        if (defaultValue == 0) {

            max.setValue(max.getValue() + 5);
            maxY = max;

            min.setValue(min.getValue() - 5);
            if (min.getValue() < 0) {
                min.setValue(0);
            }
            minY = min;
        } else {

            max.setValue(max.getValue() + defaultValue);
            maxY = max;

            min.setValue(min.getValue() - defaultValue);
            if (min.getValue() < 0) {
                min.setValue(0);
            }
            minY = min;
        }


    }



    public BodyroundTrendView(Context context) {
        this(context, null);
    }

    public BodyroundTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodyroundTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the dp amount with a pixel amount; every later use of basePadding is in pixels.
        basePadding = Utili.dip2px(basePadding);
        paints = new Paint();
        path = new Path();
        // Point radius of RADIUS dp, taken from the system display density.
        radius = (int) (Resources.getSystem().getDisplayMetrics().density * RADIUS);

        scroller = new Scroller(context);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(Utili.size2sp(12, getContext()));

        textPaint.setColor(Color.parseColor("#ffffff"));
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(Utili.size2sp(16, getContext()));

        valuePaint.setColor(Color.parseColor("#ffffff"));

        valuePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/cond_medium.otf"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setStrokeWidth(Utili.size2sp(0.2f, getContext()));
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.parseColor("#ffffff"));
        circlePaint.setStrokeWidth((float) (Resources.getSystem().getDisplayMetrics().density * 1.5));
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);//抗锯齿效果
        bgPaint.setColor(Color.parseColor("#00000000"));
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density * 1f);

        circlePaint2 = new Paint();
        circlePaint2.setAntiAlias(true);//抗锯齿效果
        circlePaint2.setColor(getResources().getColor(R.color.white));
        circlePaint2.setStyle(Paint.Style.FILL);
        circlePaint2.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density * 1f);
        this.setOnTouchListener(onTouchListener);
    }
    /**
     * Stops the parent from intercepting touches while the chart can scroll, and lets it intercept
     * again on release. It returns false so onTouchEvent still receives every event.
     */
    public OnTouchListener onTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction()==MotionEvent.ACTION_UP){
                getParent().requestDisallowInterceptTouchEvent(false);
            }else{
                if(maxOffsetX>0){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return false;
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("TrendView", "onSizeChanged: 调用");
        if (datas == null || datas.isEmpty()) {
            return;
        } else {

            calcAreas();
            refrshBetween();

            calcDataXY();

            calcMaxOffset();

            offsetX = -maxOffsetX;
            invalidate();
        }
    }

    /**
     * Works from the view's padding inwards. The X band sits at the bottom, with height textHeight
     * plus five basePadding. The Y column runs down to the top of that band. contentArea takes the
     * Y column's left edge and the X band's right edge, so it overlaps the Y column.
     */
    private void calcAreas() {
        textWidth = textPaint.measureText("10-21");
        textHeight = Utili.getTextHeight(textPaint);


        validArea = new RectF(
                getPaddingLeft() + basePadding, getPaddingTop() + basePadding * 2,
                getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());

        xArea = new RectF(
                validArea.left, validArea.bottom - textHeight - basePadding * 5,
                validArea.right - basePadding * 2, validArea.bottom);

        yArea = new RectF(
                validArea.left, validArea.top, validArea.left + textWidth + basePadding,
                xArea.top);

        contentArea = new RectF(
                yArea.left, yArea.top, xArea.right, xArea.top);
    }

    /**
     * Resets the zoom to maxRealBetween. maxScale is the ratio of the widest gap to the narrowest,
     * which onTouchEvent uses as its zoom ceiling.
     */
    public void refrshBetween() {
        if (datas.isEmpty()) {
            return;
        }
        // Dividing by 6 gives seven points across the width with one radius kept at each end.
        maxRealBetween = (contentArea.width() - 2 * radius) / 6;
        realBetween = maxRealBetween;

        maxOffsetX = 0;
        int width = datas.size();
        if (width > TE_SHU_POINT) {
            minRealBetween = (contentArea.width() - 2 * radius) / (width - 1);
        }

        realHeight = yArea.height() - textHeight;
        maxScale = maxRealBetween / minRealBetween;
    }

    /**
     * Uses each item's stored position rather than its list index for X.
     */
    private void calcDataXY() {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setXY(new PointF(getXCalAxle(datas.get(i).getPositon()), getYCalAxle(datas.get(i).getValue())));
        }
    }

    float maxScale;

    //计算最大的偏移值
    public void calcMaxOffset() {
        float temp = getXCalAxle(datas.size() - 1) - contentArea.width() - contentArea.left + 2 * radius;
        maxOffsetX = temp < 0 ? 0 : temp;

        Log.i("maxOffsetX", "maxOffsetX:" + maxOffsetX);
    }


    /**
     * Midpoint of the first two pointers, turned into plot coordinates by removing the scroll
     * offset and the plot's left edge.
     */
    private double getMiddleX(MotionEvent event) {
        double middleX;
        middleX = (event.getX(0) + event.getX(1)) / 2 - offsetX - contentArea.left;
        return middleX;
    }

    /**
     * The labels and the plot are clipped to their own rectangles before translating, so points
     * scrolled off either side are hidden. The extra pixel keeps the bottom row of the label band.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (datas != null && !datas.isEmpty()) {
            canvas.save();
            canvas.clipRect(xArea.left, xArea.top, xArea.right, xArea.bottom + 1);
            canvas.translate(offsetX, 0);
            drawXAxle(canvas);

            canvas.restore();

            canvas.save();
            canvas.clipRect(contentArea.left, contentArea.top, contentArea.right, contentArea.bottom);
            canvas.translate(offsetX, 0);
            drawData(canvas);
            canvas.restore();
            Log.i("onDraw", "offsetX:" + offsetX);
        }
    }

    /**
     * The line and shading are drawn first, so the rings and dots sit on top of them.
     */
    private void drawData(Canvas canvas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        bgPaint.setColor(getResources().getColor(bgColor));
        drawLineAndShade(canvas);

        for (int i = 0; i < datas.size(); i++) {
            float x = datas.get(i).getXY().x;
            float y = datas.get(i).getXY().y;
            // The first point is nudged right by one radius plus one dp, which matches the line's
            // start at x plus radius.
            if (i == 0) {
                x += radius + Resources.getSystem().getDisplayMetrics().density;
            }
            canvas.drawCircle(x, y, radius - 2, circlePaint);
            canvas.drawCircle(x, y, radius / 2, circlePaint2);
        }

        drawValueText(canvas);

        textPaint.setTextAlign(Paint.Align.RIGHT);

    }

    /**
     * With more than TE_SHU_POINT points, the first and last labels are aligned to the left and
     * right so they stay inside the plot; otherwise every label is centred on its point.
     */
    public void drawValueText(Canvas canvas) {

        for (int i = 0; i < datas.size(); i++) {
            String tempString = datas.get(i).getValueStr();
            if (i == 0) {
                if (datas.size() > TE_SHU_POINT) {
                    valuePaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                }
            } else if (i == datas.size() - 1) {
                if (datas.size() > TE_SHU_POINT) {
                    valuePaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                }
            } else {
                valuePaint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(tempString, datas.get(i).getXY().x, datas.get(i).getXY().y - Utili.size2sp(10, getContext()), valuePaint);

        }
    }

    /**
     * Strokes the open line first, then extends the same path down to the plot bottom and back to
     * the first point's x to close it, and fills that shape.
     */
    public void drawLineAndShade(Canvas canvas) {


        path.reset();

        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                path.moveTo(datas.get(i).getXY().x + radius, datas.get(i).getXY().y);
            } else {
                if (!curveTag) {
                    path.lineTo(datas.get(i).getXY().x, datas.get(i).getXY().y);
                } else {
                    PointUtil before = datas.get(i - 1);
                    // Both control points share the midpoint x. The first is raised from the plot
                    // bottom by the previous item's percent of its height; the second lies level
                    // with the current point, so the curve flattens as it arrives.
                    path.cubicTo((before.getXY().x + datas.get(i).getXY().x) / 2, contentArea.bottom - (contentArea.bottom - before.getXY().y) * before.getPercent(), (before.getXY().x + datas.get(i).getXY().x) / 2, datas.get(i).getXY().y, datas.get(i).getXY().x, datas.get(i).getXY().y);
                }
            }
        }
        canvas.drawPath(path, circlePaint);
        path.lineTo(datas.get(datas.size() - 1).getXY().x, contentArea.bottom);
        path.lineTo(datas.get(0).getXY().x, contentArea.bottom);
        path.close();
        paints.setShader(buildPaintColor());
        canvas.drawPath(path, paints);
        path.reset();

    }

    /**
     * A vertical gradient over the plot height. Both stops read trend_color_bg, so the fill comes
     * out as one even color.
     */
    private LinearGradient buildPaintColor() {

        int[] colors = new int[]{getContext().getResources().getColor(R.color.trend_color_bg), getContext().getResources().getColor(R.color.trend_color_bg)};
        if (paintColor != 0) {
            colors[0] = getContext().getResources().getColor(R.color.trend_color_bg);
            colors[1] = getContext().getResources().getColor(R.color.trend_color_bg);
        }
        LinearGradient shader = new LinearGradient(contentArea.left, contentArea.top, contentArea.left, contentArea.bottom, colors, null, Shader.TileMode.CLAMP);

        return shader;
    }

    /**
     * Items with an empty xText get no label. The alignment rule matches drawValueText, and the
     * baseline sits two basePadding above the band bottom.
     */
    private void drawXAxle(Canvas canvas) {

        lastXRight = 0;
        for (int i = 0; i < datas.size(); i++) {
            String tempString = datas.get(i).getxText();
            if (TextUtils.isEmpty(tempString)) {
                continue;
            }
            float left;
            if (i == 0) {
                if (datas.size() > TE_SHU_POINT) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }

                left = datas.get(i).getXY().x;
            } else if (i == datas.size() - 1) {
                if (datas.size() > TE_SHU_POINT) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                }
                left = datas.get(i).getXY().x - textWidth;
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                left = datas.get(i).getXY().x - (textWidth / 2);
            }

            canvas.drawText(tempString, datas.get(i).getXY().x, xArea.bottom - basePadding * 2, textPaint);
            lastXRight = left + textWidth * 2;

        }
    }

    /**
     * Maps maxY to half a text height below the column top, and minY to half a text height above
     * its bottom. For example, with minY 50 and maxY 80, a value of 65 lands halfway. Results are
     * clamped so a circle never crosses into the label band.
     */
    public float getYCalAxle(float value) {
        float location = yArea.top + textHeight / 2 + realHeight * ((maxY.getValue() - value) / (maxY.getValue() - minY.getValue()));
        if (location >= xArea.top - radius - Resources.getSystem().getDisplayMetrics().density) {
            return xArea.top - radius - Resources.getSystem().getDisplayMetrics().density;
        }
        return location;

    }

    /**
     * With TE_SHU_POINT or fewer points, the row is centred. For example, with width 300, radius
     * 6, gap 48 and three points: (288 - 96) / 2 = 96, so x is left plus 96, 144 and 192. In that
     * case zoom never runs, so realBetween still equals maxRealBetween.
     */
    public float getXCalAxle(int position) {
        if (datas.size() <= TE_SHU_POINT) {
            return contentArea.left + (contentArea.width() - 2 * radius - (datas.size() - 1) * maxRealBetween) / 2 + realBetween * position;//数据不多时居中显示
        } else {
            return contentArea.left + realBetween * position;
        }

    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ZOOM = 2;
    private static final int TE_SHU_POINT = 7;       //最多能容纳数据的个数根据这个属性设置
    private static final int RADIUS = 3;    //小圆半径
    /**
     * Gap multipliers applied per zoom step when spreading or pinching.
     */
    public static final float MAX_SCALE = 1.05F;
    public static final float MIN_SCALE = 0.95F;
    /**
     * Distance, in dp, the finger spacing must change before a zoom step fires.
     */
    public static final int ZOOM_MIN_DISTANCE = 10;

    /**
     * NONE, MOVE or ZOOM: chooses how ACTION_MOVE is read.
     */
    private int mode = NONE;

    private double beforeLength = 0.0;  //两触点距离
    private double afterLength = 0.0;

    private float lastX;   //最后的 X 坐标
    private float lastY;    //最后的 Y 坐标
    float orientationX;
    float orientationY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (datas == null || datas.isEmpty()) {
            recycleVelocityTracker();
            return false;
        }
        Log.i("MotionEvent", event.getActionMasked() + "");
        Log.i("MotionEvent", "offsetX---->" + offsetX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    mode = MOVE;

                    lastX = event.getX();
                    lastY = event.getY();
                    firstX = lastX;
                    firstY = lastY;
                    scroller.abortAnimation();
                    initOrResetVelocityTracker();
                    velocityTracker.addMovement(event);
                    super.onTouchEvent(event);
                }


                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom needs exactly two pointers and more than three points; otherwise the
                // gesture stays in its current mode.
                if (event.getPointerCount() == 2 && datas.size() > 3) {//多点触控
                    mode = ZOOM;
                    beforeLength = getDistance(event);
                    Log.i("ACTION_POINTER_DOWN", "获取初始两点的距离");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:

                if (mode == MOVE) {
                    // Finds the lowest pointer id. If that pointer is lifting, it takes the id at
                    // the next index and stores that pointer's position. The mode is then reset to
                    // NONE, so dragging stops until a new ACTION_DOWN.
                    int lastId = event.getPointerId(0);
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (event.getPointerId(i) > lastId) {
                            continue;
                        } else {
                            lastId = event.getPointerId(i);
                        }
                    }
                    if (event.getPointerId(event.getActionIndex()) == lastId) {
                        lastId = event.getPointerId(event.getActionIndex() + 1);
                    }
                    lastX = event.getX(event.findPointerIndex(lastId));//记录x
                    lastY = event.getY(event.findPointerIndex(lastId));
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MOVE) {
                    // A release within 20 pixels of the start on both axes counts as a tap and is
                    // only logged.
                    if (Math.abs(event.getX() - firstX) < 20 && Math.abs(event.getY() - firstY) < 20) {
                        Log.i("点击", "点击 +　event.getX() -offset " + (event.getX() - offsetX));
                    }
                    velocityTracker.addMovement(event);
                    //1000ms运动的像素
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    velocityTracker.clear();

                lastX = event.getX();
                lastY = event.getY();
                }




                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    //重新获取两触点的距离
                    afterLength = getDistance(event);
                    // beforeLength is kept while the change is below the threshold, so small
                    // movements add up until they pass it.
                    if (Math.abs(afterLength - beforeLength) < ZOOM_MIN_DISTANCE * getResources().getDisplayMetrics().density) {
                        break;
                    } else {
                        if (datas.size() <= TE_SHU_POINT) {
                            break;
                        }
                        float gapLenght;//获得缩放倍数 点与点之间的间隔
                        if (afterLength / beforeLength < 1) {
                            gapLenght = MIN_SCALE;
                        } else {
                            gapLenght = MAX_SCALE;
                        }
                        // minRealBetween times maxScale equals maxRealBetween, so widening is only
                        // allowed below the widest gap, while narrowing is always tried. The
                        // result is then clamped between the two gap limits.
                        if (realBetween < minRealBetween * maxScale || gapLenght <= 1) {
                            realBetween *= gapLenght;
                            realBetween = realBetween > minRealBetween ? realBetween : minRealBetween;
                            realBetween = realBetween < maxRealBetween ? realBetween : maxRealBetween;
                            calcMaxOffset();
                            calcDataXY();

                            // Shifts the scroll so the point under the fingers' midpoint stays
                            // put. For example, with middleX 200 and factor 1.05, offsetX drops by
                            // 10.
                            double middleX = getMiddleX(event);
                            offsetX -= (middleX * gapLenght - middleX);
                            offsetX = offsetX < -maxOffsetX ? -maxOffsetX : offsetX;
                            offsetX = offsetX > 0 ? 0 : offsetX;
                            invalidate();
                            beforeLength = afterLength;
                        } else {
                            beforeLength = afterLength;
                        }
                    }

                } else if (mode == MOVE) {
                    orientationX = event.getX() - lastX;
                    orientationY = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    Log.i("ACTION_MOVE", "orientationX---->" + orientationX + " ,orientationY--->" + orientationY);
                    // Moves under 1.5 pixels are treated as jitter and ignored.
                    orientationX = Math.abs(orientationX) < 1.5 ? 0 : orientationX;
                    orientationY = Math.abs(orientationY) < 1.5 ? 0 : orientationY;
                    onScrollX(orientationX, orientationY);
                    velocityTracker.addMovement(event);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    //获取距离
    private double getDistance(MotionEvent event) {

        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }


    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Only the horizontal distance is used. For example, with maxOffsetX 144 and offsetX -140, a
     * drag of -10 gives -150, which clamps to -144.
     */
    private void onScrollX(float distanceX, float distanceY) {
        if (mode == ZOOM) {
            return;
        }

        offsetX += distanceX;
        offsetX = offsetX > 0 ? 0 : (Math.abs(offsetX) > maxOffsetX ? -maxOffsetX : offsetX);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            onScrollX(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
            lastX = scroller.getCurrX();
            lastY = scroller.getCurrY();
            postInvalidate();
        }
    }


}
