// Stand-in for Google Mobile Ads: a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** Width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Only the width is kept; Google Mobile Ads also derives an adaptive height.
        return new AdSize(width);
    }
}
