package tw.com.privaza.chineseradio;

import android.app.Application;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/**
 * Test harness: makes the JVM host behave as Android's platform does for TLS (its default
 * hostname verifier is OkHttp's) and starts the web-service stand-in at the app's
 * radioserviceServer address, in the test's sandbox. Each Robolectric sandbox has its own copy of
 * the stand-in, so the one another sandbox left running on the port is stopped first (through a
 * JVM-wide slot that holds its stop action).
 */
public final class StandIns {

    private static final String RUNNING = "standins.webservice.stop";
    private static final Runnable STOP = WebService::stop;

    private StandIns() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the JDK's own default, which refuses every host, until the platform's is put in its place
        if (HttpsURLConnection.getDefaultHostnameVerifier().getClass().getName().startsWith("javax.net.ssl.")) {
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        }
        Object running = System.getProperties().get(RUNNING);
        if (running != null && running != STOP) {
            ((Runnable) running).run();
        }
        WebService.start(app.getString(R.string.radioserviceServer));
        System.getProperties().put(RUNNING, STOP);
        return app;
    }
}
