// Stand-in for the Tappx banner SDK, which can't be had here: only the members MainActivity calls; it shows no ad.
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TAPPXAdBanner {

    public static PublisherAdView ConfigureAndShowAtBottom(Activity activity, PublisherAdView adView, String key) {
        return adView;
    }

    public static void Resume(PublisherAdView adView) {
    }

    public static void Pause(PublisherAdView adView) {
    }

    public static void Destroy(PublisherAdView adView) {
    }
}
