package com.dralevo.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed (pinch, double tap), dragged and rotated once enable()
 * is called. The gestures are applied on top of the view's own scale type; a single tap (confirmed
 * not to be a double tap) clicks, a long press long-clicks.
 */
public class PhotoView extends ImageView {

    private final Matrix gestureMatrix = new Matrix();
    private boolean enabled;
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private RotateGestureDetector rotateDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the zoom, drag and rotate gestures on. */
    public void enable() {
        enabled = true;
        if (scaleDetector != null) {
            return;
        }
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom stays between 1x and 4x.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                gestureMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap switches between the fitted picture and a 2x zoom at the tap.
                gestureMatrix.reset();
                scale = scale > 1f ? 1f : 2f;
                gestureMatrix.postScale(scale, scale, e.getX(), e.getY());
                invalidate();
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(new RotateListener() {
            @Override
            public void onRotate(float degrees, float focusX, float focusY) {
                gestureMatrix.postRotate(degrees, focusX, focusY);
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f
                && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            gestureMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        // A zoomed picture keeps its drags inside this view instead of the pager.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(gestureMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
