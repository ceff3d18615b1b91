/*
 * Checks the certificate chain a TLS server presents, acting as an X509TrustManager.
 * checkServerTrusted throws IllegalArgumentException for a null or empty chain or a blank auth
 * type, and accepts only five auth type names. It then checks the dates of the first certificate
 * and passes the chain to the platform's default X509 trust manager, which defaultTrustManager
 * builds afresh on every call. No state is kept between calls.
 */
package app.audio.effects;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom implementation of the TrustManager
 *
 */
public final class CertificateChecker implements X509TrustManager
{
    @Override
    public final void checkClientTrusted(X509Certificate[] cert, String constraint)
    {

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String constraint)
    throws CertificateException
    {
        if (certs == null || certs.length == 0)
        {
            throw new IllegalArgumentException("Certificate is null or empty");
        }

        if (constraint == null || constraint.isEmpty())
        {
            throw new IllegalArgumentException("Authtype is null or empty");
        }

        // The auth type must match one of these five names ignoring case, so "rsa" passes but
        // "DHE_RSA" fails with a CertificateException before any certificate is examined.
        if (! (constraint.equalsIgnoreCase("ECDHE_RSA") ||
                constraint.equalsIgnoreCase("ECDHE_ECDSA") ||
                constraint.equalsIgnoreCase("RSA") ||
                constraint.equalsIgnoreCase("ECDSA") ||
                constraint.equalsIgnoreCase("GENERIC")))
        {
            throw new CertificateException("Certificate is not trust");
        }

        // Sanity check the certificate that the server has sent to us

        try
        {
            // Only certs[0] has its validity dates checked here. Any exception from checkValidity,
            // whether the certificate is expired or not yet valid, is turned into a
            // CertificateException that drops the original cause.
            certs[0].checkValidity();
        }
        catch (Exception e)
        {
            throw new CertificateException("Certificate is not valid or trusted");
        }

        // Verify the chain against the platform's trusted roots
        defaultTrustManager().checkServerTrusted(certs, constraint);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }

    private static X509TrustManager defaultTrustManager()
    throws CertificateException
    {
        try
        {
            // Passing a null KeyStore to init makes the factory load the platform's default
            // trusted CA store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager in the factory's list is returned. If the list has none,
            // the loop falls through to the exception at the end.
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            // Algorithm lookup and key store failures are wrapped, so callers only ever receive a
            // CertificateException from this method.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default trust manager");
    }
}
