/*
 * Stand-in for the ad request of Google's Mobile Ads SDK, which no registry serves here. It
 * carries nothing: the stand-in AdView loads no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
