/*
 * Draws a half-circle gauge: a thick rounded stroke over the top half of a circle in the default
 * color and, once a level is set, one 45-degree segment over it in that level's color. onMeasure
 * builds the arc box from the measured width. onDraw paints the base arc, then the highlight.
 * setLevelIndex changes the level state shared with drawArc and asks for a redraw.
 */
package com.norlafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlafen.code.util.ViewUtil;

public class HomeWeightView extends View {

    public static final String TAG = "DiscView";

    /**
     * -1 means no level is chosen, so drawArc paints only the base arc.
     */
    private int level = -1;
    /**
     * Color resource id, resolved through getResources in drawArc, not a packed ARGB value.
     */
    private int levelColor;

    private Paint arcPaint;
    private Paint linePatin;
    private int mWidth;
    private int pathWidth;
    private RectF rectF;

    private Paint mPaint;

    /**
     * Stores the level and its color resource, then calls invalidate so onDraw repaints with the
     * new segment.
     */
    public void setLevelIndex(int index,int levelColor){
        this.level = index;
        this.levelColor = levelColor;
        invalidate();
    }

    public HomeWeightView(Context context) {
        this(context, null);
    }

    public HomeWeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Stroke width is shared by both arc paints and also sets the inset of the arc box.
        pathWidth = ViewUtil.sp2px(getContext(), 16);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(getResources().getColor(R.color.home_view_default));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(pathWidth);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(pathWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        linePatin = new Paint();
        linePatin.setColor(Color.WHITE);
        linePatin.setStrokeWidth(2);
        linePatin.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        initRect();
    }

    private void initRect(){
        rectF = new RectF();
        // Uses the width for both axes, so the box is square, and insets it by half the stroke so
        // the stroke stays inside the view; a width of 400 and pathWidth 48 give a box from 24 to
        // 376.
        rectF.set(pathWidth/2,pathWidth/2,mWidth-pathWidth/2,mWidth-pathWidth/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
    }

    private void drawLine(Canvas canvas) {
        canvas.save();
        canvas.translate(mWidth / 2, mWidth / 2);
        for (int i = 0; i < 26; i++) {
            if (i % 5 == 0) {
                linePatin.setStrokeWidth(4);
                int dimen = mWidth / 2 - (pathWidth + ViewUtil.dip2px(getContext(), 5));
                canvas.drawLine(dimen, 0, dimen - ViewUtil.dip2px(getContext(), 8), 0, linePatin);
            } else {
                linePatin.setStrokeWidth(2);
                int dimen = mWidth / 2 - (pathWidth + ViewUtil.dip2px(getContext(), 7));
                canvas.drawLine(dimen, 0, dimen - ViewUtil.dip2px(getContext(), 4), 0, linePatin);
            }
            canvas.rotate(-7.2f);
        }
        canvas.restore();
    }

    private void drawArc(Canvas canvas) {
        // Start -180 with sweep 180 runs clockwise from the left point over the top to the right
        // point.
        canvas.drawArc(rectF,-180,180,false,arcPaint);
        if(level!=-1){
            // each level highlights a 45 degree segment of the upper half circle
            mPaint.setColor(getResources().getColor(levelColor));
            // Level 0 starts at -180 and level 3 starts at -45, ending at 0 on the right.
            canvas.drawArc(rectF,(level*45)-180,45,false,mPaint);
        }
    }

}
