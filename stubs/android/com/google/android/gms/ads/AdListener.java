// Stand-in for the Google Mobile Ads listener: callers override what they need.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here, while the library's listener has further callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
