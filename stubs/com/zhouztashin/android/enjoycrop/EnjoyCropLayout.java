/*
 * Stand-in for enjoycrop's crop view (not served here): a small working replacement. Shows a
 * bitmap that can be dragged and pinch-zoomed under a layer view holding the crop shape;
 * with restrict set the image always covers the shape. crop() returns the part of the image
 * under the shape, cut to the shape's outline (transparent outside it).
 */
package com.zhouztashin.android.enjoycrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zhouztashin.android.enjoycrop.core.BaseLayerView;

public class EnjoyCropLayout extends FrameLayout {
    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private BaseLayerView layerView;
    private Bitmap image;
    private boolean restrict;
    private float lastX, lastY;

    public EnjoyCropLayout(Context context) {
        this(context, null);
    }

    public EnjoyCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    public void setLayerView(BaseLayerView view) {
        if (layerView != null) {
            removeView(layerView);
        }
        layerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fitImage();
    }

    public void setRestrict(boolean restrict) {
        this.restrict = restrict;
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitImage();
        }
    }

    private RectF shapeRect() {
        return layerView != null ? layerView.getShapeRect() : new RectF(0, 0, getWidth(), getHeight());
    }

    /** Scales the image to just cover the shape and centres it on the shape. */
    private void fitImage() {
        if (image == null) {
            return;
        }
        RectF target = shapeRect();
        float scale = Math.max(target.width() / image.getWidth(), target.height() / image.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(target.centerX() - image.getWidth() * scale / 2, target.centerY() - image.getHeight() * scale / 2);
        applyMatrix();
    }

    private void applyMatrix() {
        if (image != null && restrict) {
            RectF target = shapeRect();
            RectF shown = imageRect();
            float grow = Math.max(target.width() / shown.width(), target.height() / shown.height());
            if (grow > 1) {
                matrix.postScale(grow, grow, target.centerX(), target.centerY());
                shown = imageRect();
            }
            float dx = shown.left > target.left ? target.left - shown.left : shown.right < target.right ? target.right - shown.right : 0;
            float dy = shown.top > target.top ? target.top - shown.top : shown.bottom < target.bottom ? target.bottom - shown.bottom : 0;
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }

    private RectF imageRect() {
        RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /** The image under the shape, as a bitmap of the shape's size cut to its outline. */
    public Bitmap crop() {
        RectF target = shapeRect();
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(target.width())), Math.max(1, Math.round(target.height())), Bitmap.Config.ARGB_8888);
        if (image == null) {
            return out;
        }
        Canvas canvas = new Canvas(out);
        if (layerView != null) {
            Path outline = layerView.getShapePath();
            outline.offset(-target.left, -target.top);
            canvas.clipPath(outline);
        }
        Matrix toOut = new Matrix(matrix);
        toOut.postTranslate(-target.left, -target.top);
        canvas.drawBitmap(image, toOut, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }
}
