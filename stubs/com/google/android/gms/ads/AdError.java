// Stand-in for Google Mobile Ads' AdError (the SDK is not served by any registry here).
package com.google.android.gms.ads;

/**
 * An ad error: code, message and domain.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
