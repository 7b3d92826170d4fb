/*
 * Draws a horizontal bar that fills the view from its left edge to a fraction of its width, in a
 * single color. The color comes from the ProgressBar styleable when the view is inflated from XML,
 * or from setProgressColor at runtime. setProgress stores the fraction and asks for a redraw, and
 * onDraw turns the fraction into a rectangle. For example, 0.5 on a 200 px wide view fills 100 px.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dralevo.fenxiao.R;

public class HorizontalProgressBar extends View {

    private double progress;
    /**
     * Default bar color, kept when the XML sets no color attribute.
     */
    int progressColor = 0xFFFE5252;

    Paint mProgressPaint;

    public HorizontalProgressBar(Context context) {
        super(context, null);
        init(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mProgressPaint = new Paint();

        // Without attributes, for example from the one-argument constructor, styled attributes are
        // not read and the default color stays.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
            if (ta != null) {

                int count = ta.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int index = ta.getIndex(i);
                    switch (index) {
                        // first attribute of the ProgressBar styleable: the bar color
                        case 0:
                            // Only indices present in the XML reach here, so the fallback 0 is not
                            // used for a missing attribute.
                            progressColor = ta.getColor(index, 0);
                            break;
                        default:
                            break;
                    }
                }
                // Returns the TypedArray to the framework, so it must not be read after this.
                ta.recycle();
            }
        }
        // Runs after parsing, so the paint holds either the XML color or the default.
        mProgressPaint.setColor(progressColor);
    }

    /**
     * Changes the paint only, so the new color appears on the next redraw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        mProgressPaint.setColor(progressColor);
    }

    /**
     * Expects a fraction of the width, not a percentage, and invalidate schedules onDraw with the
     * new value.
     */
    public void setProgress(double p) {
        this.progress = p;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative progress draws nothing.
        if (progress <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The cast truncates the width, so 0.333 on 100 px gives 33 px.
        Rect progressRect = new Rect(0, 0, (int) (progress * width), height);
        canvas.drawRect(progressRect, mProgressPaint);
    }
}
