/*
 * Relative layout whose height follows its width at a weight_width to weight_height ratio, 16 by 9
 * by default, set from WeightView attributes. Measurement passes the parent's width spec through
 * and replaces the height spec with an exact one, so the children are laid out inside the ratio
 * box. With setWeightEnable(false), RelativeLayout measures as usual; the flag takes effect at the
 * next measure pass.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dralevo.fenxiao.R;

public class WeightRelativeLayout extends RelativeLayout {
    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    public WeightRelativeLayout(Context context) {
        this(context, null);
    }

    public WeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only layouts that supply attributes are read; otherwise the default ratio stays.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (ta != null) {
                int count = ta.getIndexCount();

                // Only attributes present in the layout are visited, so an unset one keeps its
                // field default.
                for (int i = 0; i < count; i++) {
                    int attr = ta.getIndex(i);

                    switch (attr) {
                        case R.styleable.WeightView_weight_height: {
                            weight_height = ta.getInteger(R.styleable.WeightView_weight_height, 9);
                            break;
                        }
                        case R.styleable.WeightView_weight_width: {
                            weight_width = ta.getInteger(R.styleable.WeightView_weight_width, 16);
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Recycled after the last read so the TypedArray can be reused.
                ta.recycle();
            }
        }
    }

    public void setWeightEnable(boolean enable) {
        this.weightEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (weightEnable) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // For example, a width of 720 at 16:9 gives 720 / 16 * 9 = 405 pixels; a ratio of 1:1
        // gives a square.
        int height = (int) ((1.0f * width / weight_width) * weight_height);

        // An EXACTLY height spec fixes the layout's own height, and its children are then measured
        // against that height rather than the parent's.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
