/*
 * Colours are read once in the constructor. setRounded and setProgress store their value and
 * invalidate, and onDraw paints the track and then the done part from that stored state on each
 * draw.
 */
package com.dralevo.core.bootstrapbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled to progress percent: the REGULAR brand colour behind, the PROGRESS
 * brand colour for the done part, with optionally rounded ends.
 */
public class BootstrapProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean rounded;
    private int progress;

    public BootstrapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(BootstrapBrand.REGULAR.getFillColor(context));
        progressPaint.setColor(BootstrapBrand.PROGRESS.getFillColor(context));
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives semicircular ends.
        float radius = rounded ? getHeight() / 2f : 0;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Reuses rect with only the right edge moved: a width of 200 and progress 35 give a done
        // part from 0 to 70.
        rect.right = getWidth() * progress / 100f;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
