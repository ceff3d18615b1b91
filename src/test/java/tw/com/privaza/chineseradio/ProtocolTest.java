package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.stream.util.StreamHelper;
import config.AppConfig;
import tw.com.privaza.chineseradio.controller.RadioService;
import webservice.WebService;

/**
 * The web-service protocol through the app's own code: a request carries the time token and the
 * encrypted query, the encrypted answer is decrypted and parsed to the stream address; an answer
 * that is not 200, a build under another package name and an answer that does not decrypt leave
 * the loopback address instead; a cookie host that answers neither 200 nor 302 asks for a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static final String LOOPBACK = "https://127.0.0.1";

    /** RadioService as a build under another package name runs it. */
    public static class OtherPackageService extends RadioService {
        @Override
        public String getPackageName() {
            return "com.example.other.radio";
        }
    }

    private static String utcMinute(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static Map<String, String> lastRequest() {
        return WebService.received.get(WebService.received.size() - 1);
    }

    @Test
    public void theRequestCarriesTokenAndEncryptedQueryAndTheEncryptedAnswerGivesTheStream() throws Exception {
        String base = StandIns.start().getString(R.string.radioserviceServer);
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        String before = utcMinute(System.currentTimeMillis());

        StreamHelper.resolveStreamUrl(service, "", "TW0001", "N");

        String after = utcMinute(System.currentTimeMillis());
        Map<String, String> request = lastRequest();
        assertEquals("api/RequestUrl", request.get("path"));
        assertEquals("TW0001", request.get("channelID"));
        assertEquals("chineseradio", request.get("appName"));
        // The stand-in holds the token decrypted: the UTC minute of the request.
        String token = request.get("azureToken");
        assertTrue(token, token.equals(before) || token.equals(after));
        assertEquals(base + "stream/TW0001.mp3", AppConfig.streamUrl);
        assertEquals("N", AppConfig.type);
        assertEquals(Arrays.asList("Morning News", "06:00", "09:00"), AppConfig.programInfo);

        // The CRHK variant sends the page address encrypted and gets the stream address back
        // encrypted.
        String page = base + "crhk/HK0001?session=1";
        StreamHelper.fetchCrhkUrl(service, page, new Handler(Looper.getMainLooper()), 100);

        request = lastRequest();
        assertEquals("api/DecodeCRHKUrl", request.get("path"));
        assertEquals(page, request.get("urlEncode"));
        assertEquals(base + "stream/HK0001.mp3", AppConfig.streamUrl);
    }

    @Test
    public void aRefusedRequestAnotherPackageAndAnAnswerThatDoesNotDecryptGiveTheLoopback() throws Exception {
        String base = StandIns.start().getString(R.string.radioserviceServer);
        RadioService service = Robolectric.buildService(RadioService.class).create().get();

        // The stand-in answers 400 to a request without a channel.
        AppConfig.streamUrl = base + "stream/TW0001.mp3";
        StreamHelper.resolveStreamUrl(service, "", "", "N");
        assertEquals("api/RequestUrl", lastRequest().get("path"));
        assertEquals(LOOPBACK, AppConfig.streamUrl);

        AppConfig.streamUrl = null;
        RadioService other = Robolectric.buildService(OtherPackageService.class).create().get();
        StreamHelper.resolveStreamUrl(other, "", "TW0001", "N");
        assertEquals(LOOPBACK, AppConfig.streamUrl);

        AppConfig.streamUrl = null;
        StreamHelper.parseStreamInfo(service, "token invalid");
        assertEquals(LOOPBACK, AppConfig.streamUrl);
    }

    @Test
    public void aCookieHostThatAnswersNotFoundAsksForARetry() throws Exception {
        String base = StandIns.start().getString(R.string.radioserviceServer);
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        List<Integer> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                sent.add(message.what);
            }
        };
        AppConfig.headerNames = new ArrayList<>();
        AppConfig.headerValues = new ArrayList<>();
        // the stand-in answers 404 to a path it does not serve
        AppConfig.url = base + "gone/HK0003";

        StreamHelper.fetchStreamCookies(service, handler, 100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("gone/HK0003", lastRequest().get("path"));
        assertEquals(Arrays.asList(900), sent);
    }
}
