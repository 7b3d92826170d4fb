/*
 * Turns raw touches into gestures reported through OnStateChangeListener: a tap, a horizontal
 * drag, or a vertical drag on the left or right half. On touch-down, TouchHandler records the view
 * size and which half was touched. It locks the gesture to one axis once movement passes the
 * paging touch slop, then reports the movement since the previous event along with the view width
 * or height. With no listener set, touches are still tracked but nothing is reported.
 */
package com.dralevo.fenxiao.ui;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dralevo.core.util.Logger;

public class VideoTouchView extends View {

    /**
     * Paging slop in pixels; movement from the down point must exceed it on one axis before a drag
     * direction is chosen.
     */
    int touchSlop;

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        setOnTouchListener(new TouchHandler());
    }

    OnStateChangeListener onStateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Distances are deltas between events in view pixels, positive when the finger moves right or
     * down. The width or height is the view size taken at touch-down. singleClick is true when no
     * drag direction was locked.
     */
    public interface OnStateChangeListener {

        //手指抬起
        void onTouchUp(boolean singleClick);

        //手指触碰
        void onTouchDown();

        //水平滚动
        void onHorizontalScroll(float distance, int width);

        //左侧屏幕垂直滚动
        void onLeftVerticalScroll(float distance, int height);

        //右侧屏幕垂直滚动
        void onRightVerticalScroll(float distance, int height);
    }

    class TouchHandler implements OnTouchListener {

        float lastX;
        float lastY;
        float downX;
        float downY;
        int viewWidth;
        int viewHeight;
        int halfWidth;
        /**
         * 0 until the gesture is locked, then one of the two direction constants for the rest of
         * the gesture; every down resets it.
         */
        byte scrollDirection;
        final byte DIRECTION_VERTICAL = 0x01;
        final byte DIRECTION_HORIZONTAL = 0x02;
        /**
         * The half where the finger went down; vertical drags are reported only while the finger
         * stays on that half.
         */
        byte touchSide;
        final byte SIDE_LEFT = 0x01;
        final byte SIDE_RIGHT = 0x02;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                    halfWidth = viewWidth / 2;
                    scrollDirection = 0;
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    if (lastX < viewWidth / 2) {
                        touchSide = SIDE_LEFT;
                    } else {
                        touchSide = SIDE_RIGHT;
                    }
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onTouchDown();
                    }
                    // Returning true on down is what lets this view receive the rest of the
                    // gesture's events; every other event returns false.
                    return true;
            }

            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onTouchUp(scrollDirection == 0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    float currY = event.getY();
                    float currX = event.getX();
                    float distanceY;
                    float distanceX;
                    // Direction is judged from the down point. With a slop of, say, 16, a move to
                    // dx 30 and dy 10 locks horizontal, and a tie locks vertical.
                    if (scrollDirection == 0) {
                        distanceX = currX - downX;
                        distanceY = currY - downY;
                        float absDistanceX = Math.abs(distanceX);
                        float absDistanceY = Math.abs(distanceY);
                        if (absDistanceX > touchSlop || absDistanceY > touchSlop) {
                            if (absDistanceX > absDistanceY) {
                                scrollDirection = DIRECTION_HORIZONTAL;
                            } else {
                                scrollDirection = DIRECTION_VERTICAL;
                            }
                        }
                    }

                    // After locking, deltas are measured from the last event. lastX and lastY keep
                    // updating while the direction is undecided, so the first reported delta
                    // covers only the last step.
                    if (scrollDirection == DIRECTION_HORIZONTAL) {
                        distanceX = currX - lastX;
                        if (onStateChangeListener != null) {
                            onStateChangeListener.onHorizontalScroll(distanceX, viewWidth);
                        }
                    } else if (scrollDirection == DIRECTION_VERTICAL) {

                        if (SIDE_LEFT == touchSide) {
                            //位于左侧，并且垂直滚动
                            if (currX < halfWidth) {
                                distanceY = currY - lastY;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onLeftVerticalScroll(distanceY, viewHeight);
                                }
                            } else {
                                Logger.log("右边不处理");
                            }
                        } else {
                            //位于右侧，并且垂直滚动
                            if (currX < halfWidth) {
                                Logger.log("左边不处理");
                            } else {
                                distanceY = currY - lastY;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onRightVerticalScroll(distanceY, viewHeight);
                                }
                            }
                        }
                    }

                    lastX = currX;
                    lastY = currY;
                    break;
            }
            return false;
        }
    }
}
