/*
 * Maps each brand to a fill color resource and a text color resource, and turns them into color
 * ints for a given Context through ColorResolver. fromIndex converts an integer index into a
 * brand.
 */
package com.dralevo.core.bootstrapbar;

import android.content.Context;
import android.support.annotation.ColorInt;

import com.dralevo.fenxiao.R;

public enum BootstrapBrand implements ColorProvider {

    PRIMARY(R.color.bootstrap_brand_primary),
    SUCCESS(R.color.bootstrap_brand_success),
    INFO(R.color.bootstrap_brand_info),
    WARNING(R.color.bootstrap_brand_warning),
    DANGER(R.color.bootstrap_brand_danger),
    /**
     * SECONDARY is the only constant with its own text color. Every other constant uses the
     * one-argument constructor, so its text is white.
     */
    SECONDARY(R.color.bootstrap_brand_secondary_fill, R.color.bootstrap_brand_secondary_text),
    REGULAR(R.color.bootstrap_gray_light),
    PROGRESS(R.color.bootstrap_brand_progress);

    private final int fillRes;
    private final int textRes;

    BootstrapBrand(int fillRes) {
        this.fillRes = fillRes;
        // Brands built without an explicit text color fall back to the platform's white.
        this.textRes = android.R.color.white;
    }

    BootstrapBrand(int fillRes, int textRes) {
        this.fillRes = fillRes;
        this.textRes = textRes;
    }

    /**
     * Get the BootstrapBrand for the passed attribute index
     *
     * @param brand index from attributes
     * @return BootstrapBrand object, REGULAR for unknown indices
     */
    public static BootstrapBrand fromIndex(int brand) {
        // The index order is not the declaration order: 5 maps to REGULAR and 6 to SECONDARY.
        // Replacing this switch with values()[brand] would therefore change the mapping. Negative
        // indices and indices above 7 also land on REGULAR.
        switch (brand) {
            case 0:  return PRIMARY;
            case 1:  return SUCCESS;
            case 2:  return INFO;
            case 3:  return WARNING;
            case 4:  return DANGER;
            case 5:  return REGULAR;
            case 6: return SECONDARY;
            case 7: return PROGRESS;
        }
        return REGULAR;
    }

    @Override
    @ColorInt public int getFillColor(Context context) {
        return ColorResolver.resolve(fillRes, context);
    }

    @Override
    @ColorInt public int getTextColor(Context context) {
        return ColorResolver.resolve(textRes, context);
    }

}
