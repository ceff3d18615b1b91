package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.widget.h4;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.X509TrustManager;

import android.support.v4.media.session.j_2;
import android.support.v4.media.session.l_2;

import config.AppConfig;
import cookie.CookieStore;
import app.audio.effects.BankHostVerifier;
import r6.b0_2;
import r6.c0_2;
import r6.d0_2;
import r6.h_2;
import r6.m_2;
import r6.o_2;
import r6.s_2;
import r6.t_2;
import r6.u_2;
import r6.x_2;
import r6.y_2;
import app.stream.util.StreamHelper;
import util.AppSettings;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * Resolves the stream address from the page configured in AppConfig and reports the result through
 * the handler, using messageWhat or 900 on failure.
 */
public final class RadioUrlTask implements Runnable {
   public final int mode;
   public final Context context;
   public final Handler handler;
   public final int messageWhat;

   @Override
   public final void run() {
      int mode = this.mode;
      int what = this.messageWhat;
      Handler handler = this.handler;
      Context context = this.context;
      // Any non-zero mode skips the page fetch and goes straight to cookie fetching.
      if (mode != 0) {
         StreamHelper.fetchStreamCookies(context, handler, what);
         return;
      }

      // If no keyword is set and the pattern finds no match, this page address itself becomes the
      // stream URL.
      String url = AppConfig.url;
      HashMap cookies = new HashMap<>();

      try {
         t_2 clientBuilder = new t_2();
         clientBuilder.a(AppSettings.getSslContext().getSocketFactory(), (X509TrustManager) AppSettings.trustManagers[0]);
         clientBuilder.l = new BankHostVerifier();
         TimeUnit unit = TimeUnit.SECONDS;
         clientBuilder.v = s6.b_2.c(30L, unit);
         clientBuilder.x = s6.b_2.c(45L, unit);
         clientBuilder.w = s6.b_2.c(45L, unit);
         clientBuilder.u = s6.b_2.c(45L, unit);

         h_2[] specs = new h_2[3];
         specs[0] = h_2.g;
         specs[1] = h_2.f;
         // cleartext spec with its TLS versions and cipher suites cleared
         h4 cleartext = new h4(h_2.e);
         boolean tls = cleartext.b;
         if (!tls) {
            throw new IllegalStateException("no TLS versions for cleartext connections");
         }
         cleartext.e = null;
         if (!tls) {
            throw new IllegalStateException("no cipher suites for cleartext connections");
         }
         cleartext.d = null;
         specs[2] = new h_2(cleartext);
         clientBuilder.c = s6.b_2.m(CollectionUtils.a(specs));
         clientBuilder.s = true;
         clientBuilder.r = true;
         clientBuilder.t = true;
         clientBuilder.h = new CookieStore(cookies, 2);
         u_2 client = new u_2(clientBuilder);

         k5.b_2 body;
         // Method names match case-insensitively. Any other method leaves the body null, so the
         // request is built without POST.
         if (AppConfig.method.equalsIgnoreCase("POSTF")) {
            j_2 builder = new j_2(24);
            try {
               for (String key : (Set<String>) AppConfig.params.keySet()) {
                  builder.j(key, (String) AppConfig.params.get(key));
               }
               body = new m_2((List) builder.B, (List) builder.C);
            } catch (Exception e) {
               System.out.println(e.getMessage());
               body = null;
            }
         } else if (AppConfig.method.equalsIgnoreCase("POSTJ")) {
            s_2 json;
            try {
               json = s_2.a("application/json; charset=utf-8");
            } catch (IllegalArgumentException e) {
               json = null;
            }
            body = k5.b_2.p(json, (String) AppConfig.params.get("json"));
         } else {
            body = null;
         }

         r.c_2 requestBuilder = new r.c_2();
         try {
            for (int i = 0; i < AppConfig.headerNames.size(); i++) {
               // Header names and values are parallel lists. For the marker name
               // "DefaultUserAgent", the paired value is ignored and an app-name-based User-Agent
               // is used instead.
               if (((String) AppConfig.headerNames.get(i)).equalsIgnoreCase("DefaultUserAgent")) {
                  String userAgent = q1.t_2.F(context, context.getString(R.string.app_name));
                  j1.e_2 headers = (j1.e_2) requestBuilder.c;
                  o_2.a("User-Agent");
                  o_2.b(userAgent, "User-Agent");
                  headers.a("User-Agent", userAgent);
               } else {
                  String name = (String) AppConfig.headerNames.get(i);
                  String value = (String) AppConfig.headerValues.get(i);
                  j1.e_2 headers = (j1.e_2) requestBuilder.c;
                  o_2.a(name);
                  o_2.b(value, name);
                  headers.a(name, value);
               }
            }
         } catch (Exception e) {
            System.out.println(e.getMessage());
         }

         y_2 request;
         if (body != null) {
            requestBuilder.d(url);
            requestBuilder.b("POST", body);
            request = requestBuilder.a();
         } else {
            requestBuilder.d(url);
            request = requestBuilder.a();
         }
         b0_2 response = x_2.d(client, request, false).a();
         d0_2 responseBody = response.H;

         int code = response.D;
         // A non-200 response ends the task without messaging the handler. A 403 first points
         // streamUrl at the server's not-available clip.
         if (code != 200) {
            if (code == 403) {
               AppConfig.streamUrl = String.format("%s%s",
                     context.getString(R.string.radioserviceServer),
                     "Voice/not_available.mp3");
            }
            return;
         }

         String html = ((c0_2) responseBody).C.H();
         ((c0_2) responseBody).C.close();
         response.close();
         Matcher matcher = Pattern.compile(AppConfig.urlPattern).matcher(html);
         if (AppConfig.keyword == null) {
            if (matcher.find()) {
               url = matcher.group();
            }
         } else {
            // keep the last match that contains the keyword
            url = null;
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
               // With an odd-length list, the last get(i + 1) throws. Pairs already applied stay
               // in url.
               for (int i = 0; i < AppConfig.replacement.size(); i += 2) {
                  url = url.replace((String) AppConfig.replacement.get(i), (String) AppConfig.replacement.get(i + 1));
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // With a keyword and no matching candidate, url is null here. The resulting exception is
         // reported as message 900.
         String streamUrl = url.trim();
         // This must run before the general C2 branch, because both match type C2.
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

         // Any type other than C1 or C2 finishes without notifying the handler.
         if (AppConfig.type.equals("C1")) {
            AppConfig.streamUrl = streamUrl.replace("\"", "").replace("'", "").replace("\\", "");
            handler.sendEmptyMessage(what);
         }
      } catch (InterruptedIOException e) {
         Thread.currentThread().interrupt();
      } catch (Exception e) {
         e.printStackTrace();
         handler.sendEmptyMessage(900);
      }
   }

   public RadioUrlTask(RadioService service, l_2 handler, int messageWhat, int mode) {
      this.mode = mode;
      this.context = service;
      this.handler = handler;
      this.messageWhat = messageWhat;
   }
}
