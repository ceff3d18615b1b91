// Stand-in for Google Mobile Ads' LoadAdError: the error the stand-ins report for every ad load.
package com.google.android.gms.ads;

/**
 * The error an ad load reports. The stand-ins only ever report {@link #noFill()}.
 */
public class LoadAdError extends AdError {
    /** AdRequest.ERROR_CODE_NO_FILL of the real SDK. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The no-fill error every stand-in ad load reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill: the Mobile Ads stand-in loads no ad.", "com.google.android.gms.ads");
    }
}
