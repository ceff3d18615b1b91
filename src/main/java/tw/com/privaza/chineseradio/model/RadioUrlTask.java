/*
 * Resolves a stream address and reports it to a handler by message code. A nonzero mode hands all
 * the work to StreamHelper.fetchStreamCookies. Otherwise it sends one HTTP request built from the
 * static AppConfig settings (method, params, header lists), searches the reply with
 * AppConfig.urlPattern and applies the configured replacements. AppConfig.type then decides the
 * last step: store the address in AppConfig.streamUrl and send messageWhat, or pass it to a
 * further StreamHelper fetch. A failed request, or a non-200 reply other than 403, is reported as
 * message 900.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.os.Handler;

import androidx.media3.common.util.Util;
import okhttp3.ConnectionSpec;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import android.support.v4.media.session.MultiOwnerHandler;

import config.AppConfig;
import cookie.CookieStore;
import app.audio.effects.BankHostVerifier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.stream.util.StreamHelper;
import util.AppSettings;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.RadioService;

public final class RadioUrlTask implements Runnable {
   /**
    * Nonzero skips the request below and delegates to fetchStreamCookies with the same context,
    * handler and message code.
    */
   public final int mode;
   public final Context context;
   public final Handler handler;
   /**
    * Message code sent when the address is ready; it is also passed on to the StreamHelper
    * fetches.
    */
   public final int messageWhat;

   @Override
   public final void run() {
      int what = this.messageWhat;
      if (mode != 0) {
         StreamHelper.fetchStreamCookies(context, handler, what);
         return;
      }

      String url = AppConfig.url;
      HashMap cookies = new HashMap<>();

      try {
         OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
         // The cast assumes the first trust manager in AppSettings is an X509TrustManager; if it
         // is not, the cast fails and the outer catch sends 900.
         clientBuilder.sslSocketFactory(AppSettings.getSslContext().getSocketFactory(), (X509TrustManager) AppSettings.trustManagers[0]);
         clientBuilder.hostnameVerifier(new BankHostVerifier());
         TimeUnit unit = TimeUnit.SECONDS;
         clientBuilder.connectTimeout(30L, unit);
         clientBuilder.writeTimeout(45L, unit);
         clientBuilder.readTimeout(45L, unit);
         clientBuilder.callTimeout(45L, unit);

         ConnectionSpec[] specs = new ConnectionSpec[3];
         specs[0] = ConnectionSpec.CLEARTEXT;
         specs[1] = ConnectionSpec.COMPATIBLE_TLS;
         // cleartext spec with its TLS versions and cipher suites cleared
         ConnectionSpec.Builder cleartext = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
         boolean tls = ConnectionSpec.MODERN_TLS.isTls();
         if (!tls) {
            throw new IllegalStateException("no TLS versions for cleartext connections");
         }
         cleartext.allEnabledTlsVersions();
         if (!tls) {
            throw new IllegalStateException("no cipher suites for cleartext connections");
         }
         cleartext.allEnabledCipherSuites();
         specs[2] = cleartext.build();
         clientBuilder.connectionSpecs(CollectionUtils.listOf(specs));
         clientBuilder.followRedirects(true);
         clientBuilder.followSslRedirects(true);
         clientBuilder.retryOnConnectionFailure(true);
         clientBuilder.cookieJar(new CookieStore(cookies, 2));
         OkHttpClient client = clientBuilder.build();

         RequestBody body;
         // POSTF sends every AppConfig.params entry as a form field. If adding any field throws,
         // body becomes null and the request below goes out as a GET.
         if (AppConfig.method.equalsIgnoreCase("POSTF")) {
            FormBody.Builder builder = new FormBody.Builder();
            try {
               for (String key : (Set<String>) AppConfig.params.keySet()) {
                  builder.add(key, (String) AppConfig.params.get(key));
               }
               body = builder.build();
            } catch (Exception e) {
               System.out.println(e.getMessage());
               body = null;
            }
         } else if (AppConfig.method.equalsIgnoreCase("POSTJ")) {
            MediaType json;
            try {
               json = MediaType.get("application/json; charset=utf-8");
            } catch (IllegalArgumentException e) {
               json = null;
            }
            // POSTJ sends the params value stored under "json" as the whole body.
            body = RequestBody.create(json, (String) AppConfig.params.get("json"));
         } else {
            body = null;
         }

         Request.Builder requestBuilder = new Request.Builder();
         try {
            // headerNames and headerValues are read as parallel lists by index, so both must have
            // the same order and length.
            for (int i = 0; i < AppConfig.headerNames.size(); i++) {
               if (((String) AppConfig.headerNames.get(i)).equalsIgnoreCase("DefaultUserAgent")) {
                  String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
                  requestBuilder.addHeader("User-Agent", userAgent);
               } else {
                  String name = (String) AppConfig.headerNames.get(i);
                  String value = (String) AppConfig.headerValues.get(i);
                  requestBuilder.addHeader(name, value);
               }
            }
         } catch (Exception e) {
            // A failing header ends the loop, but the headers added so far are kept and the
            // request still goes out.
            System.out.println(e.getMessage());
         }

         Request request;
         // A null body gives a GET; otherwise the request is a POST carrying it.
         if (body != null) {
            requestBuilder.url(url);
            requestBuilder.method("POST", body);
            request = requestBuilder.build();
         } else {
            requestBuilder.url(url);
            request = requestBuilder.build();
         }
         Response response = client.newCall(request).execute();
         ResponseBody responseBody = response.body();

         int code = response.code();
         // A non-200 response ends the task. A 403 points streamUrl at the server's
         // not-available clip and has the handler play it; any other code is reported as 900.
         if (code != 200) {
            if (code == 403) {
               AppConfig.streamUrl = String.format("%s%s",
                     context.getString(R.string.radioserviceServer),
                     "Voice/not_available.mp3");
               handler.sendEmptyMessage(what);
            } else handler.sendEmptyMessage(900);
            response.close();
            return;
         }

         // Reads the whole body into memory before matching.
         String html = responseBody.source().readUtf8();
         responseBody.close();
         response.close();
         Matcher matcher = Pattern.compile(AppConfig.urlPattern).matcher(html);
         // With no keyword the first match is used as is; if nothing matches, url keeps the
         // AppConfig.url value that was requested.
         if (AppConfig.keyword == null) {
            if (matcher.find()) {
               url = matcher.group();
            }
         } else {
            // keep the last match that contains the keyword
            url = null;
            // Every match is scanned, so a later match containing the keyword replaces an earlier
            // one.
            while (matcher.find()) {
               String match = matcher.group();
               if (match.contains(AppConfig.keyword)) {
                  url = match.replace("\"", "").replace("'", "").replace("\\", "");
               }
            }
         }

         // replacement holds pairs of (target, replacement)
         try {
            if (url != null && AppConfig.replacement != null) {
               for (int i = 0; i < AppConfig.replacement.size(); i += 2) {
                  url = url.replace((String) AppConfig.replacement.get(i), (String) AppConfig.replacement.get(i + 1));
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // If the keyword branch found no match, url is null here and the resulting exception ends
         // in the catch below with 900.
         String streamUrl = url.trim();
         // The C2 check is made before the plain C2 branch because the marker case needs cookies
         // fetched for the new address rather than a further URL lookup.
         if (AppConfig.type.equals("C2") && AppConfig.url.contains(AppConfig.urlMarker)) {
            AppConfig.url = streamUrl;
            StreamHelper.fetchStreamCookies(context, handler, what);
            return;
         }

         if (AppConfig.type.equals("C2")) {
            AppConfig.url = streamUrl;
            StreamHelper.fetchCrhkUrl(context, streamUrl, handler, what);
            return;
         }

         // The no-keyword branch leaves quotes and backslashes in the match, so C1 strips them
         // here. A type other than C1 or C2 returns without sending any message.
         if (AppConfig.type.equals("C1")) {
            AppConfig.streamUrl = streamUrl.replace("\"", "").replace("'", "").replace("\\", "");
            handler.sendEmptyMessage(what);
         }
      } catch (InterruptedIOException e) {
         // Restores the thread's interrupt status, which the caught exception does not keep.
         Thread.currentThread().interrupt();
         // A connect, read or call timeout lands here too; it is a failed request.
         handler.sendEmptyMessage(900);
      } catch (Exception e) {
         e.printStackTrace();
         handler.sendEmptyMessage(900);
      }
   }

   public RadioUrlTask(RadioService service, MultiOwnerHandler handler, int messageWhat, int mode) {
      this.mode = mode;
      this.context = service;
      this.handler = handler;
      this.messageWhat = messageWhat;
   }
}
