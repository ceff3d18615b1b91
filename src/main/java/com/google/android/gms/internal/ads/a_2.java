package com.google.android.gms.internal.ads;

import android.webkit.WebSettings;

/**
 * The app's own WebView setting for API 21 and later, kept by the shrinker under this name: the
 * About, upgrade and web pages may load http content inside an https page.
 */
public final class a_2 {

    private a_2() {
    }

    public static void D(WebSettings settings) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
