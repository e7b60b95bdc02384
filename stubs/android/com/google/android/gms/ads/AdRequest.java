// Stand-in for the Google Mobile Ads request: it carries nothing, since no ad service is asked.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * This builder offers only build, and the request carries no settings, unlike the library's
     * builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
