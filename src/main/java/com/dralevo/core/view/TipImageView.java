/*
 * Draws a red badge over the top-right corner of an image. showNumberTip and showCommonTip store
 * the state and request a redraw, and onDraw paints after the image itself. A number from 1 to 9
 * gets a circle holding one digit; larger numbers get a pill shape, with anything above 99 shown
 * as "99+". When the number is zero or less and the common tip is on, a plain dot is drawn
 * instead, so a positive number takes precedence over the dot.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;

public class TipImageView extends ImageView {
    int number = 0;
    boolean commonTip = false;

    Paint paint;
    int margin;
    int padding;
    int commonRadius;

    private final int bgColor;

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColor = context.getResources().getColor(R.color.tip_red);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.spToPx(context, 12.0f));
        margin = DensityUtils.dp2px(context, 2.0f);
        padding = DensityUtils.dp2px(context, 4.0f);
        // The plain dot's radius is twice the margin; with a 2dp margin it is a 4dp radius.
        commonRadius = margin * 2;
    }

    public void showNumberTip(int number) {
        this.number = number;
        // postInvalidate can be called from a non-UI thread; the badge is redrawn on a later
        // frame.
        this.postInvalidate();
    }

    public void showCommonTip(boolean show) {
        this.commonTip = show;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (number > 0 || commonTip) {
            if (number > 0) {
                if (number < 10) {
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    // Half the font's line height, so the circle is as tall as one line of text.
                    float radius = (metrics.bottom - metrics.top) / 2.0f;
                    RectF mRectF = new RectF();
                    // A square of side 2 * radius, placed margin pixels in from the right and top
                    // edges.
                    mRectF.left = getWidth() - margin - (radius + radius);
                    mRectF.top = margin;
                    mRectF.right = getWidth() - margin;
                    mRectF.bottom = margin + (radius + radius);

                    paint.setColor(bgColor);
                    canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), radius, paint);
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Subtracting half of ascent + descent centers the glyphs vertically; with
                    // ascent -11 and descent 3 the baseline sits 4 pixels below the center.
                    canvas.drawText(String.valueOf(number), mRectF.centerX(), mRectF.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
                } else {
                    String numstr = null;
                    if (number > 99) {
                        numstr = "99+";
                    } else {
                        numstr = String.valueOf(number);
                    }
                    Rect rect = new Rect();
                    paint.getTextBounds(numstr, 0, numstr.length(), rect);
                    int x = rect.width();
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    RectF mRectF = new RectF();
                    // The pill is as wide as the text plus padding on each side, and as tall as
                    // the font's line height.
                    mRectF.left = getWidth() - margin - x - padding * 2;
                    mRectF.top = margin;
                    mRectF.right = getWidth() - margin;
                    mRectF.bottom = (metrics.bottom - metrics.top) + margin;

                    paint.setColor(bgColor);
                    // A corner radius of half the height makes both ends fully round.
                    canvas.drawRoundRect(mRectF, mRectF.height() / 2f, mRectF.height() / 2f, paint);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(numstr, mRectF.centerX(), mRectF.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
                }
            } else {
                paint.setColor(bgColor);
                // The dot's center sits margin + commonRadius in from the right and top edges, so
                // it touches neither edge.
                canvas.drawCircle(getWidth() - (margin + commonRadius), margin + commonRadius, commonRadius, paint);
            }
        }
    }
}
