// Stand-in for Google Mobile Ads' AdManagerAdRequest: an empty ad request, which the stand-ins never send.
package com.google.android.gms.ads.admanager;

/**
 * An Ad Manager ad request with no targeting.
 */
public final class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
