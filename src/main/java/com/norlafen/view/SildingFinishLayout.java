/*
 * Lets the user drag the layout's content to the right to dismiss it. onInterceptTouchEvent
 * records the down point and sets mTracking when the gesture may become a swipe, and beginsSlide
 * turns tracking into sliding once the finger has moved far enough and mostly to the right. This
 * happens either while intercepting from a child or in onTouchEvent when no child took the
 * gesture. While sliding, onTouchEvent scrolls the content with the finger. On release it starts a
 * Scroller animation out or back, and computeScroll plays that animation frame by frame and calls
 * the listener once the slide-out ends.
 */
package com.norlafen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Layout that can be swiped to the right to close its screen. A swipe counts only when it starts
 * on the touch view and moves more sideways than up or down. Released past a third of the width
 * the content slides out and the listener is told; otherwise it slides back.
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    /**
     * Length in milliseconds of both the slide-out and the slide-back animation.
     */
    private static final int SLIDE_DURATION = 250;

    private OnSildingFinishListener mListener;
    private View mTouchView;
    /**
     * Reused by every hit test, so a down event allocates no Rect.
     */
    private final Rect mTouchRect = new Rect();
    private Scroller mScroller;
    /**
     * Minimum rightward travel in px before a gesture can become a swipe, scaled to the screen
     * density.
     */
    private int mTouchSlop;
    /**
     * Raw screen x of the down event; once a slide starts it is moved to the current x so the
     * content starts from 0 instead of jumping by the slop.
     */
    private float mDownX;
    private float mDownY;
    /**
     * True when the down landed on the touch view while no slide animation was pending; only then
     * can a move start a slide.
     */
    private boolean mTracking;
    /**
     * True while the gesture is consumed as a swipe and the content follows the finger.
     */
    private boolean mSliding;
    /**
     * Set when the slide-out starts and cleared in computeScroll just before the listener runs;
     * new swipes are refused meanwhile.
     */
    private boolean mFinishing;

    public SildingFinishLayout(Context context) {
        super(context);
        init(context);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        mListener = listener;
    }

    /** The view a swipe has to start on. */
    public void setTouchView(View touchView) {
        mTouchView = touchView;
    }

    private boolean startsOnTouchView(MotionEvent event) {
        // An unset or hidden touch view means no gesture can ever become a swipe.
        if (mTouchView == null || !mTouchView.isShown()) {
            return false;
        }
        mTouchView.getGlobalVisibleRect(mTouchRect);
        // Raw event coordinates are compared with the touch view's rectangle in global
        // coordinates, so the touch view can sit anywhere inside this layout.
        return mTouchRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** Starts sliding once a tracked gesture has moved far enough to the right. */
    private boolean beginsSlide(MotionEvent event) {
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        // With slop 16, dx 20 and dy 8: 20 > 16 and 20 > 16, so the slide starts; with dy 12, 20 >
        // 24 fails and the children keep the gesture. A leftward dx never starts one.
        if (dx > mTouchSlop && dx > Math.abs(dy) * 2) {
            mSliding = true;
            mDownX = event.getRawX();
            if (getParent() != null) {
                // Keeps ancestors from taking the rest of the gesture once it is a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSliding;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // Each new gesture starts from scratch here; it is tracked only if no slide-out is
                // pending, the scroller is idle and the down hit the touch view.
                mTracking = !mFinishing && mScroller.isFinished() && startsOnTouchView(event);
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the child that got the down; the child
                // then gets a cancel and later events arrive in onTouchEvent.
                return mTracking && beginsSlide(event);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // For moves that reach here directly, this is where beginsSlide gets its chance, so a
        // swipe can also start over content that consumes no touches.
        if (!mSliding && !(action == MotionEvent.ACTION_MOVE && mTracking && beginsSlide(event))) {
            // No child took the gesture: keep receiving it while it may still become a swipe.
            return super.onTouchEvent(event) || (mTracking && action == MotionEvent.ACTION_DOWN);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A negative scrollX draws the content shifted right; Math.max keeps it from
                // moving left of its rest position.
                scrollTo(-(int) Math.max(0, event.getRawX() - mDownX), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSliding = false;
                mTracking = false;
                int distance = -getScrollX();
                // With width 900 the limit is 300: released at 350 px the content slides out, at
                // 250 it slides back. A cancel always slides back.
                if (action == MotionEvent.ACTION_UP && distance > getWidth() / 3) {
                    mFinishing = true;
                    // The scroll ends at -width, with the content fully past the right edge.
                    mScroller.startScroll(getScrollX(), 0, -(getWidth() - distance), 0, SLIDE_DURATION);
                } else {
                    // Scrolling by +distance brings scrollX back to 0.
                    mScroller.startScroll(getScrollX(), 0, distance, 0, SLIDE_DURATION);
                }
                // Schedules a frame, which calls computeScroll and starts the animation moving.
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its current position and asks for the next
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mFinishing) {
            // Cleared before the call, so the listener runs once per slide-out; the content stays
            // scrolled off the screen.
            mFinishing = false;
            if (mListener != null) {
                mListener.onSildingFinish();
            }
        }
    }
}
