package app.audio.effects;

import android.text.TextUtils;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Rejects empty hosts and exact matches in blockedHosts, then defers to the platform default
 * verifier. Matching is exact, so subdomains are not blocked.
 */
public final class BankHostVerifier implements HostnameVerifier 
{
    public final String[] blockedHosts = { "bank.idv.tw", "bank.idv" ,"bank.com" };
    // The platform's verifier as it was when this one was made: once this verifier is the
    // default, asking for the default again would call itself.
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    @Override
    public final boolean verify(String host, SSLSession sslsession) 
    {
        if (TextUtils.isEmpty (host))
        {
            return false;
        }
        if ( Arrays.asList(blockedHosts).contains(host) )
        {
            return false;
        }
        return platformVerifier.verify(host, sslsession);
    }
}
