package com.dralevo.core.bootstrapbar;

public enum BootstrapSize {

    XS,
    SM,
    MD,
    LG,
    XL;

    /**
     * Get the BootstrapSize for the passed attribute index
     *
     * @param size index from attributes
     * @return BootstrapSize object, MD for unknown indices
     */

    public static BootstrapSize fromIndex(int size) {
        switch (size) {
            case 0:  return XS;
            case 1:  return SM;
            case 2:  return MD;
            case 3:  return LG;
            case 4:  return XL;
        }
        return MD;
    }

    /**
     * Scale factor to be applied to scale the layout for different sizes
     * @return Scale factor (1 for medium, 0.7 for extra small, 0.85 for small, 1.3 for large, 1.6 for extra large)
     */
    public float getScaleFactor() {
        // Base dimensions are multiplied by this, e.g. a 10dp padding becomes 13dp at LG and 7dp
        // at XS.
        switch (this) {
            case XS:  return 0.7f;
            case SM:  return 0.85f;
            case LG:  return 1.3f;
            case XL:  return 1.6f;
        }
        // MD and any case not listed scale by 1.
        return 1;
    }
}
