/*
 * Lets the user pick a crop of an image. setDrawable stores the image and the frame size, and the
 * next onDraw calls fit to centre the frame and place the image. mMatrix maps image pixels to view
 * pixels and is the state that drawing, touch handling and getCropImage share. Pinching changes
 * its scale between mMinScale and MAX_ZOOM times that, fingers move it, and keepFrameCovered
 * shifts it after each change so the frame stays filled. getCropImage replays the same matrix onto
 * a bitmap the size of the frame.
 */
package com.norlafen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Image that can be moved with one finger and zoomed with two under a fixed crop frame in the
 * middle of the view. The image always covers the frame; the area outside the frame is dimmed.
 * getCropImage returns what lies inside the frame.
 */
public class CropImageView extends View {

    /**
     * The upper zoom limit is relative to mMinScale, not to the image's own size.
     */
    private static final float MAX_ZOOM = 8f;

    /**
     * Holds only a uniform scale and a translation, so the X scale alone gives the zoom.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * The frame in view pixels; it is set by fit.
     */
    private final RectF mFrame = new RectF();
    private final RectF mImageRect = new RectF();
    /**
     * Scratch array for reading matrix values, so each read avoids an allocation.
     */
    private final float[] mValues = new float[9];
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector mScaleDetector;
    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    /**
     * Smallest scale at which the image still covers the frame.
     */
    private float mMinScale;
    /**
     * Set when the image or the view size changes; the layout work is done at the next draw, once
     * the view has a size.
     */
    private boolean mNeedsFit;
    /**
     * Last centre of the fingers, used to turn moves into pan steps.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMaskPaint.setColor(ContextCompat.getColor(context, R.color.view_crop_mask));
        mFramePaint.setColor(ContextCompat.getColor(context, R.color.view_crop_frame));
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A stroke of 1dp, converted to pixels.
        mFramePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // Clamps the zoom to its range. With mMinScale 0.5 the range is 0.5 to 4; a scale
                // of 3.5 and a factor of 1.5 would give 5.25, so the target is 4 and the applied
                // factor is 4 / 3.5, about 1.14.
                float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * MAX_ZOOM));
                factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can pull an image edge inside the frame, so the
                // image is shifted back.
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param drawable   image to crop
     * @param cropWidth  frame width in dp
     * @param cropHeight frame height in dp
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels: 300dp at density 2 gives 600px.
        mCropWidth = Math.round(cropWidth * density);
        mCropHeight = Math.round(cropHeight * density);
        // The layout is deferred to onDraw because the view may not be measured yet.
        mNeedsFit = true;
        invalidate();
    }

    /** The part of the image inside the frame, at the frame's size in px; null without an image. */
    public Bitmap getCropImage() {
        if (!hasImage() || mFrame.isEmpty()) {
            return null;
        }
        // The bitmap is the frame's size in pixels, so the crop keeps the on-screen resolution,
        // not the image's own.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(mFrame.width()), Math.round(mFrame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The translation comes first, so each image point goes through mMatrix and then moves by
        // the frame's offset, which puts the frame's top-left corner at the bitmap origin.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        mDrawable.draw(canvas);
        return bitmap;
    }

    private boolean hasImage() {
        return mDrawable != null && mDrawable.getIntrinsicWidth() > 0 && mDrawable.getIntrinsicHeight() > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedsFit = true;
    }

    /** Centres the frame and the image; the image starts as large as fits the view, but covers the frame. */
    private void fit() {
        mNeedsFit = false;
        int width = getWidth();
        int height = getHeight();
        // Shrinks the frame to fit the view, keeping its aspect ratio and never enlarging it. A
        // 1080x1920 view with a 1200x600 crop gives min(1, 0.9, 3.2) = 0.9, so the frame is
        // 1080x540. Math.max guards against dividing by zero.
        float frameScale = Math.min(1f, Math.min((float) width / Math.max(1, mCropWidth), (float) height / Math.max(1, mCropHeight)));
        float frameWidth = mCropWidth * frameScale;
        float frameHeight = mCropHeight * frameScale;
        mFrame.set((width - frameWidth) / 2f, (height - frameHeight) / 2f, (width + frameWidth) / 2f, (height + frameHeight) / 2f);
        if (!hasImage()) {
            return;
        }
        int imageWidth = mDrawable.getIntrinsicWidth();
        int imageHeight = mDrawable.getIntrinsicHeight();
        mDrawable.setBounds(0, 0, imageWidth, imageHeight);
        // With that frame and a 2000x2000 image, the minimum scale is max(0.54, 0.27) = 0.54.
        mMinScale = Math.max(frameWidth / imageWidth, frameHeight / imageHeight);
        // The image starts fitted to the view, min(0.54, 0.96) = 0.54 in the example, but never
        // smaller than mMinScale.
        float scale = Math.max(mMinScale, Math.min((float) width / imageWidth, (float) height / imageHeight));
        mMatrix.setScale(scale, scale);
        // Both the image and the frame are centred, and the scale is at least mMinScale, so the
        // frame starts covered.
        mMatrix.postTranslate((width - imageWidth * scale) / 2f, (height - imageHeight * scale) / 2f);
    }

    private float currentScale() {
        mMatrix.getValues(mValues);
        // Reading the X scale is enough because the matrix never holds a rotation or an uneven
        // scale.
        return mValues[Matrix.MSCALE_X];
    }

    /** Moves the image back so that no part of the frame is left uncovered. */
    private void keepFrameCovered() {
        // The image bounds mapped into view pixels.
        mImageRect.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mMatrix.mapRect(mImageRect);
        float dx = 0;
        float dy = 0;
        // Scale stays at or above mMinScale, so the image is at least as wide as the frame and at
        // most one side can leave a gap; the same holds vertically.
        if (mImageRect.left > mFrame.left) {
            dx = mFrame.left - mImageRect.left;
        } else if (mImageRect.right < mFrame.right) {
            dx = mFrame.right - mImageRect.right;
        }
        if (mImageRect.top > mFrame.top) {
            dy = mFrame.top - mImageRect.top;
        } else if (mImageRect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - mImageRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Waits until the view has been laid out before fitting.
        if (mNeedsFit && getWidth() > 0) {
            fit();
        }
        if (hasImage()) {
            int save = canvas.save();
            canvas.concat(mMatrix);
            mDrawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        int width = getWidth();
        int height = getHeight();
        // The four strips around the frame do not overlap, so a translucent mask colour is equally
        // dark everywhere: the full-width strips above and below, then the two sides between them.
        canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until fit has placed the image, because until then the matrix and
        // frame do not match the view.
        if (!hasImage() || mNeedsFit) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // The image follows the centre of the fingers still down.
        int action = event.getActionMasked();
        // At ACTION_POINTER_UP the lifting finger is still in the event, so it is left out of the
        // centre.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Math.max guards against dividing by zero when no finger is counted.
        float x = sumX / Math.max(1, count);
        float y = sumY / Math.max(1, count);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            // When the finger count changes the centre jumps, so the reference point is reset
            // instead of panning by that jump.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by how far the centre of the fingers moved, so a moving pinch also drags
                // the image.
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepFrameCovered();
                mLastX = x;
                mLastY = y;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
