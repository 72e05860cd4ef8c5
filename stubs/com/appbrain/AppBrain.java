// Stand-in for the AppBrain ad SDK, which can't be had here: only the members MainActivity calls; it shows no ad.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    public static class AdService {
        public boolean showInterstitial(Context context) {
            return false;
        }
    }

    private static final AdService ADS = new AdService();

    /**
     * Empty, whereas AppBrain's init starts its SDK.
     */
    public static void init(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }
}
