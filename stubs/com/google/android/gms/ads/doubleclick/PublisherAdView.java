// Stand-in for the Google Mobile Ads banner view, which can't be had here: MainActivity only holds one.
package com.google.android.gms.ads.doubleclick;

/**
 * Not a ViewGroup here, unlike Google's.
 */
public class PublisherAdView {
}
