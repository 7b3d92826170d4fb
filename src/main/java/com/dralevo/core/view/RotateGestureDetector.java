/*
 * Turns two-finger touch events into rotation steps for a RotateListener. When a second pointer
 * goes down or a pointer lifts and two remain, the slope of the line between the first two
 * pointers becomes the baseline. Each move with two or more pointers measures the new slope,
 * reports the angle change and the midpoint of those pointers, then makes the new slope the
 * baseline. The pointer coordinates are stored in fields by updateSlope and reused for the focus
 * point.
 */
package com.dralevo.core.view;

import android.view.MotionEvent;

public class RotateGestureDetector {

    private RotateListener listener;
    private float previousSlope;
    private float currentSlope;

    private float x0, y0, x1, y1;

    public RotateGestureDetector(RotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    previousSlope = updateSlope(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    currentSlope = updateSlope(event);
                    // Math.atan turns each slope into the line's angle in radians between -pi/2
                    // and pi/2; converted to degrees, slopes 0 then 1 give 45 - 0 = 45 degrees.
                    double tanA = Math.atan(currentSlope);
                    double tanB = Math.atan(previousSlope);
                    double angleDeg = Math.toDegrees(tanA) - Math.toDegrees(tanB);

                    // Steps larger than 120 degrees in magnitude are not reported, but the
                    // baseline is still updated below.
                    if (Math.abs(angleDeg) <= 120 && listener != null) {
                        listener.onRotate((float) angleDeg, (x1 + x0) / 2, (y1 + y0) / 2);
                    }

                    previousSlope = currentSlope;
                }
                break;
            default:
                break;
        }

    }

    // Stores the first two pointers and returns the slope of the line through them
    private float updateSlope(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        // Float division, so equal x values give an infinite slope rather than an exception, and
        // atan of that is 90 degrees.
        return (y1 - y0) / (x1 - x0);
    }
}
