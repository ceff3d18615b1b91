package auth;

import android.content.Context;

import tw.com.privaza.chineseradio.controller.EncryToken;

/**
 * The app's device token, as the native library hands it to EncryToken.
 */
public final class TokenProvider {

    private TokenProvider() {
    }

    public static String getToken(Context context) {
        return EncryToken.token;
    }
}
