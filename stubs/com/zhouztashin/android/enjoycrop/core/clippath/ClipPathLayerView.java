/*
 * Stand-in for enjoycrop (not served here): a layer that masks everything outside the shape's
 * outline and draws the outline itself.
 */
package com.zhouztashin.android.enjoycrop.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.zhouztashin.android.enjoycrop.core.BaseLayerView;

public class ClipPathLayerView extends BaseLayerView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPathLayerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = getShapePath();
        canvas.drawPath(path, borderPaint);
        path.setFillType(Path.FillType.INVERSE_WINDING);
        maskPaint.setColor(mask.getColor());
        canvas.drawPath(path, maskPaint);
    }
}
