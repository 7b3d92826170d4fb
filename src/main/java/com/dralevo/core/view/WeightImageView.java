/*
 * Image view whose height follows its width at a weight_width to weight_height ratio, 16 by 9
 * unless the WeightView attributes in the layout say otherwise. The constructor reads those
 * attributes once. onMeasure keeps the parent's width spec and forces an exact height.
 * setWeightEnable(false) switches back to normal measurement; the flag is only read in onMeasure,
 * so a change takes effect at the next measure pass.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dralevo.fenxiao.R;

public class WeightImageView extends AppCompatImageView {

    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    public WeightImageView(Context context) {
        this(context, null);
    }

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read only when the layout supplies some; otherwise the 16:9 defaults
        // stay.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (ta != null) {
                int count = ta.getIndexCount();

                // getIndexCount and getIndex cover only the attributes actually set, so an unset
                // one keeps its field default.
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

                // Returns the TypedArray for reuse; it must come after the last read.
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

            // Float math avoids truncating before the multiply: a width of 1080 gives 67.5 * 9 =
            // 607.5, cast to 607, where integer math would give 67 * 9 = 603.
            int height = (int) ((1.0f * width / weight_width) * weight_height);

            // The width spec passes through unchanged, while an EXACTLY height makes the view use
            // the computed height whatever the parent's height spec; an UNSPECIFIED width of size
            // 0 gives a height of 0.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
