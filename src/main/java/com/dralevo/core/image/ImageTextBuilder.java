/*
 * Plain parts are appended as they are. Each tag part appends its text and covers exactly that
 * range with a TagSpan, which replaces the glyphs with a framed label. The exclusive span flags
 * keep text appended next to a tag outside its span. build returns the builder itself, not a copy,
 * so later appends also change text already handed out.
 */
package com.dralevo.core.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Builds a text of plain parts and tag parts. A tag part is drawn from its ImageOptions: the url
 * is the tag's text, width its text colour, radius its text size in sp, height and padding its
 * vertical and horizontal inner space, and the border its frame's colour and width.
 */
public class ImageTextBuilder {
    private final Context context;
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public ImageTextBuilder(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public ImageTextBuilder append(ImageOptions options) {
        String text = options.getUrl() == null ? "" : options.getUrl();
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new TagSpan(options), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public ImageTextBuilder append(CharSequence text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public CharSequence build() {
        return builder;
    }

    private class TagSpan extends ReplacementSpan {
        private final ImageOptions options;
        private final float textSize;

        TagSpan(ImageOptions options) {
            this.options = options;
            // The tag's text size is options.getRadius() in sp, converted to pixels once per span.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.getRadius(),
                    context.getResources().getDisplayMetrics());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // A copy, so the caller's paint keeps its own text size.
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            // The width is the text plus padding and border on each side: 40 px of text, padding 6
            // and border 1 give 54. fm is left unchanged, so the tag does not alter the line's
            // metrics.
            return (int) (p.measureText(text, start, end) + options.getPadding() * 2 + options.getBorderWidth() * 2);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint p = new Paint(paint);
            p.setAntiAlias(true);
            p.setTextSize(textSize);
            Paint.FontMetrics metrics = p.getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            // The box reaches options.getHeight() above the ascent and below the descent of the
            // tag's own text size.
            float boxTop = y + metrics.ascent - options.getHeight();
            float boxBottom = boxTop + textHeight + options.getHeight() * 2;
            // Centred on the line of the surrounding text.
            float shift = ((top + bottom) - (boxTop + boxBottom)) / 2f;
            // Inset by half the border width on both sides, so the stroke drawn on the edge stays
            // inside the width getSize reported.
            RectF box = new RectF(x + options.getBorderWidth() / 2f, boxTop + shift,
                    x + getSize(paint, text, start, end, null) - options.getBorderWidth() / 2f, boxBottom + shift);
            if (options.isHasBorder()) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(options.getBorderWidth());
                p.setColor(options.getBorderColor());
                // The corner radius equals the vertical padding.
                canvas.drawRoundRect(box, options.getHeight(), options.getHeight(), p);
            }
            p.setStyle(Paint.Style.FILL);
            p.setColor(options.getWidth());
            // ascent is negative, so the baseline lands getHeight() plus the size of the ascent
            // below the box top: height 4 and ascent -20 put it 24 px down.
            canvas.drawText(text, start, end, box.left + options.getPadding() + options.getBorderWidth() / 2f,
                    box.top + options.getHeight() - metrics.ascent, p);
        }
    }
}
