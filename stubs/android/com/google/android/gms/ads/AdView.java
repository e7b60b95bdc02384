// Stand-in for the Google Mobile Ads banner view: there is no ad service here, so no ad ever
// loads and the view stays as its layout leaves it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This extends FrameLayout, whereas the library's AdView derives from a plain ViewGroup base.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is required before loading here; the library throws IllegalStateException when the
     * ad size or the ad unit id is unset.
     */
    public void loadAd(AdRequest request) {
        // No ad service to ask: the listener is never told that an ad loaded.
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
