/*
 * Empty view that only reserves space, with a height that follows its width at a weight_width to
 * weight_height ratio, 16 by 9 by default, set from WeightView attributes. onMeasure keeps the
 * width spec and forces an exact height from the ratio. setWeightEnable(false) uses the standard
 * View measurement instead.
 */
package com.dralevo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dralevo.fenxiao.R;

public class WeightSpace extends View {

	private int weight_width = 16;
	private int weight_height = 9;
	private boolean weightEnable = true;

	public WeightSpace(Context context) {
		this(context, null);
	}

	public WeightSpace(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read only when the layout supplies some; otherwise the defaults stay.
		if (attrs != null && attrs.getAttributeCount() > 0) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
			if (ta != null) {
				int count = ta.getIndexCount();

				for (int i = 0; i < count; i++) {
					int attr = ta.getIndex(i);

					switch (attr) {
					case R.styleable.WeightView_weight_height:
						weight_height = ta.getInteger(R.styleable.WeightView_weight_height, 9);
						break;
					case R.styleable.WeightView_weight_width:
						weight_width = ta.getInteger(R.styleable.WeightView_weight_width, 16);
						break;
					default:
						break;
					}
				}

				// Recycled after the last read so the TypedArray can be reused.
				ta.recycle();
			}
		}
	}

	/**
	 * Draws nothing, so only the background, if any, is shown in the reserved area.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

	}

	public void setWeightEnable(boolean enable) {
		this.weightEnable = enable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (weightEnable) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int mode = MeasureSpec.getMode(widthMeasureSpec);

			// For example, a width of 480 at 4:3 gives 480 / 4 * 3 = 360 pixels of height.
			int height = (int) ((1.0f * width / weight_width) * weight_height);

			// The width spec is kept as given; the EXACTLY height spec makes View take the
			// computed height.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
