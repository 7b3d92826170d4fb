/*
 * Runs a layout that decides by itself whether a touch is a click. The click listener is held in a
 * field and never passed to the base class. The layout records where the finger went down and
 * marks the gesture as a move once the finger travels past the paging touch slop in either axis.
 * On release, the listener fires only if no move was marked.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.dralevo.core.util.LogUtils;

public class MyClickRelativeLayout extends RelativeLayout {
    public MyClickRelativeLayout(Context context) {
        super(context);
        init();
    }

    public MyClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stored here only, because setOnClickListener is overridden.
     */
    View.OnClickListener mOnClickListener;
    /**
     * Distance in pixels a finger may drift before the touch stops counting as a click.
     */
    int touchSlop;
    /**
     * Set once per gesture and cleared on each down event.
     */
    boolean isMove;
    float lastX;
    float lastY;
    float downX;
    float downY;

    private void init() {

        // Uses the paging slop scaled for screen density.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.log("onTouchEvent event.getAction:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                lastX = downX = event.getX();
                lastY = downY = event.getY();

                // Returning true claims the gesture, so the move and up events are delivered to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                float currentX = event.getX();

                if (!isMove) {
                    float absX = Math.abs(currentX - downX);
                    float absY = Math.abs(currentY - downY);

                    // With a slop of 16, a drift of 10 in x and 20 in y marks a move.
                    if (absX > touchSlop || absY > touchSlop) {
                        isMove = true;
                    }
                }
                lastX = currentX;
                lastY = currentY;

                break;
            case MotionEvent.ACTION_UP:

                // A release after any drift past the slop does not fire the listener.
                if (mOnClickListener != null && !isMove) {
                    mOnClickListener.onClick(this);
                }

                break;
        }

        // Move, up and other actions still reach RelativeLayout's own handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }

}
