/*
 * Turns one touch sequence into callbacks. A press comes first. Then come either horizontal drag
 * steps across the whole width or vertical drag steps on the half where the finger went down. The
 * release reports whether the gesture was a tap. The direction is fixed once the finger moves past
 * the system touch slop and stays fixed until the next ACTION_DOWN.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dralevo.core.util.LogUtils;

public class VideoTouchView extends View {
    OnStateChangeListener onStateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Drag callbacks receive per-move deltas in pixels rather than running totals, along with the
     * view's width or height for scaling.
     */
    public interface OnStateChangeListener {

        void onTouchDown();

        void onTouchUp(boolean isClick);

        void onLeftVerticalDrag(float distance, int height);

        void onRightVerticalDrag(float distance, int height);

        void onHorizontalDrag(float distance, int width);

    }

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    int touchSlop;

    private void init() {
        // Read once when the view is built and scaled for screen density by ViewConfiguration.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The listener is set on the view itself, so onTouch runs before onTouchEvent and its
        // return value decides whether this view keeps receiving the gesture.
        setOnTouchListener(new TouchHandler());
    }

    class TouchHandler implements OnTouchListener {
        float startX;
        float startY;

        float lastX;
        float lastY;
        int viewWidth;
        int viewHeight;
        int halfWidth;
        /**
         * gestureMode is 0 until a direction is chosen, then VERTICAL_MODE or HORIZONTAL_MODE for
         * the rest of the gesture.
         */
        final byte VERTICAL_MODE = 1;
        final byte HORIZONTAL_MODE = 2;
        byte gestureMode;//滑动时是 横向滑动 还是纵向滑动
        final byte LEFT_SIDE = 1;
        final byte RIGHT_SIDE = 2;
        byte touchSide;//触摸到的是左边还是右边

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Sizes are cached when the finger goes down, so a resize during a gesture
                    // does not change the width and height passed to the callbacks.
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                    halfWidth = viewWidth / 2;
                    gestureMode = 0;
                    // Only ACTION_DOWN returns true. That claims the gesture so the later MOVE and
                    // UP events are delivered here, even though those events return false.
                    result = true;
                    lastX = startX = event.getX();
                    lastY = startY = event.getY();

                    // The side comes from the x of the press. On a 1080-wide view, x = 539 is the
                    // left side and x = 540 is the right side.
                    if (lastX < viewWidth / 2) {
                        touchSide = LEFT_SIDE;
                    } else {
                        touchSide = RIGHT_SIDE;
                    }
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onTouchDown();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float _y = event.getY(); //y的值
                    float _x = event.getX(); //x的值

                    // Deltas are measured from the press point, not from the last move, so small
                    // jitters add up until one axis passes touchSlop. A tie between the axes goes
                    // to vertical.
                    if (gestureMode == 0) {
                        float deltaX = _x - startX;
                        float deltaY = _y - startY;
                        float absX = Math.abs(deltaX);
                        float absY = Math.abs(deltaY);
                        if (absX > touchSlop || absY > touchSlop) {
                            if (absX > absY) {
                                gestureMode = HORIZONTAL_MODE;
                            } else {
                                gestureMode = VERTICAL_MODE;
                            }
                        }
                    }
                    if (gestureMode == HORIZONTAL_MODE) {
                        // The distance is counted from the previous move. A 30 px swipe split over
                        // three moves sends three callbacks of about 10 each.
                        float distance = _x - lastX;
                        if (onStateChangeListener != null) {
                            onStateChangeListener.onHorizontalDrag(distance, viewWidth);
                        }
                    } else if (gestureMode == VERTICAL_MODE) {
                        // A vertical drag is reported only while the finger stays on the half
                        // where it went down. On the other half only a log line is written. lastY
                        // keeps updating there, so that movement is never reported later.
                        if (LEFT_SIDE == touchSide) {
                            if (_x < halfWidth) {
                                float distance = _y - lastY;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onLeftVerticalDrag(distance, viewHeight);
                                }
                            } else {
                                LogUtils.log("右边不处理");
                            }
                        } else {
                            if (_x < halfWidth) {
                                LogUtils.log("左边不处理");
                            } else {
                                float distance = _y - lastY;
                                if (onStateChangeListener != null) {
                                    onStateChangeListener.onRightVerticalDrag(distance, viewHeight);
                                }
                            }
                        }
                    }
                    // Updated on every move, including before a direction is chosen, so the first
                    // reported delta covers only the last step and not the whole slop distance.
                    lastX = _x;
                    lastY = _y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (onStateChangeListener != null) {
                        // isClick is true when no direction was ever chosen, meaning the finger
                        // stayed within touchSlop of the press point on both axes.
                        onStateChangeListener.onTouchUp(gestureMode == 0);
                    }
                    break;
            }
            return result;
        }
    }
}
