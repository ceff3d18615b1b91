package android.support.v4.media.session;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's AES helper, made with {@code new j_2(26)}: AES/CBC/PKCS5Padding with the key and iv
 * given as text (their UTF-8 bytes), the cipher text carried as Base64 text (NO_WRAP). The Context
 * constructor is the settings-provider role that StreamHelper(Context) creates; it only keeps the
 * context.
 */
public final class j_2 {

    private static final int KEY_LENGTH = 32;

    public Context context;

    /** The number picks the role; 26 is the AES helper. */
    public j_2(int role) {
    }

    public j_2(Context context) {
        this.context = context;
    }

    /** Decrypts Base64 cipher text to the plain text. */
    public final String l(String cipherText, String key, String iv) throws GeneralSecurityException {
        return p(cipherText, key, Cipher.DECRYPT_MODE, iv);
    }

    /** Encrypts plain text to Base64 cipher text. */
    public final String n(String plainText, String key, String iv) throws GeneralSecurityException {
        return p(plainText, key, Cipher.ENCRYPT_MODE, iv);
    }

    /**
     * Encrypts (mode 1, Cipher.ENCRYPT_MODE) plain text to Base64 cipher text, or decrypts (mode 2,
     * Cipher.DECRYPT_MODE, which callers write as Base64.NO_WRAP) Base64 cipher text to plain text.
     */
    public final String p(String text, String key, int mode, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * Turns an unwrapped key text into the AES key text: fitted to 32 characters (AES-256), cut
     * when longer and padded with '0' when shorter. The iv needs no such step.
     */
    public static String i(String keyText) {
        StringBuilder key = new StringBuilder(keyText);
        while (key.length() < KEY_LENGTH) {
            key.append('0');
        }
        return key.substring(0, KEY_LENGTH);
    }
}
