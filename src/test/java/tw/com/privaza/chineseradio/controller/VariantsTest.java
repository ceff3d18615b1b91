package tw.com.privaza.chineseradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import config.AppConfig;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.model.ProgramSyncTask;
import util.AppSettings;
import webservice.WebService;

/**
 * The stream-URL variants of the channels, each resolved through the app's own code against the
 * web service and played (and the Vitamio player type); a player that cannot open its stream is
 * retried up to the retry count; a lost and returning network reconnects the stream; a stalled
 * player is restarted by the watchdog.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VariantsTest {

    private ServiceHarness harness;
    private String server;

    @Before
    public void startService() throws Exception {
        harness = new ServiceHarness();
        server = harness.app.getString(R.string.radioserviceServer);
        WebService.received.clear();
    }

    @After
    public void stopService() {
        harness.destroy();
    }

    private boolean requested(String path) {
        return WebService.received.stream().anyMatch(r -> r.get("path").equals(path));
    }

    private void play(String id, String name, String type, String streamPath) throws Exception {
        harness.tap(id, name, type);
        harness.awaitPlayState("P");
        assertEquals(server + streamPath, AppConfig.streamUrl);
        assertTrue(requested(streamPath));
    }

    @Test
    public void pageVariantsScrapeTheBroadcasterPageAndDecodeItsAddress() throws Exception {
        // C1: the last address on the page with the keyword, its ".aac" replaced by ".mp3".
        play("TW0002", "StandIn Music-Taichung", "N", "stream/TW0002.mp3");
        assertTrue(requested("page/TW0002"));
        // C2: the address found on the page is decoded by the web service.
        play("HK0001", "StandIn News-Kowloon", "N", "stream/HK0001.mp3");
        assertTrue(WebService.received.stream().anyMatch(r -> r.get("path").equals("api/DecodeCRHKUrl")
                && r.get("urlEncode").startsWith(server + "crhk/HK0001")));
    }

    @Test
    public void aPageThatIsRefusedPlaysTheNotAvailableClip() throws Exception {
        // C1 whose broadcaster page answers 403.
        play("TW0004", "StandIn Closed-Tainan", "N", "Voice/not_available.mp3");
        assertTrue(requested("page/TW0004"));
    }

    @Test
    public void aPageThatFailsIsRetriedAndThenGivenUp() throws Exception {
        // C1 whose broadcaster page answers 500: each try fails, up to the retry count.
        harness.tap("TW0005", "StandIn Broken-Chiayi", "N");
        harness.deliverRetriesUntilGivenUp();
        assertTrue(requested("page/TW0005"));
    }

    @Test
    public void cookieVariantsTakeTheSessionCookiesBeforeTheDecodedAddress() throws Exception {
        // C2 whose page leads to the cookie host: cookies first, then the decoded address.
        play("HK0003", "StandIn Jazz-Central", "N", "stream/HK0003.mp3");
        assertTrue(requested("cookie/HK0003"));
        assertTrue(RadioService.hasCookie);
        assertEquals("StandInA=HK0003-StandInA;", RadioService.firstCookie);
        // A cookie request that is redirected to the cookie host.
        play("HK0002", "StandIn Music-Sha Tin", "N", "stream/HK0002.mp3");
        assertTrue(requested("redirect/HK0002"));
        assertEquals("StandInC=HK0002-StandInC;", RadioService.thirdCookie);
    }

    @Test
    public void aTypeBChannelPlaysTheOnlyTaiwanClipWithoutAskingTheService() throws Exception {
        play("TW0003", "StandIn Local-Hualien", "B", "Voice/only_taiwan.mp3");
        assertFalse(requested("api/RequestUrl"));
    }

    @Test
    public void aVideoPageIsReadWithThePatternsOfTheVersionCheck() throws Exception {
        // Before the version check has given the patterns the page yields no stream: the player
        // fails, is retried up to the retry count and then gives up.
        harness.tap("HK0004", "StandIn Video-Wan Chai", "N");
        harness.deliverRetriesUntilGivenUp();

        new ProgramSyncTask(harness.app, null, 2).run();
        play("HK0004", "StandIn Video-Wan Chai", "N", "stream/HK0004.mp3");
        assertTrue(requested("page/HK0004"));
    }

    @Test
    public void theVitamioPlayerTypePlaysTheStreamWithTheDecoder() throws Exception {
        AppSettings.getPreferences(harness.app).putString("playerType", "MDP");
        play("TW0001", "StandIn News-Taipei", "N", "stream/TW0001.mp3");
        assertTrue(RadioService.vitamioPlayer.isPlaying());
        assertNull(RadioService.exoPlayer);
        assertTrue(harness.clientCodes().containsAll(Arrays.asList(302, 8000)));
    }

    @Test
    public void aLostNetworkThatReturnsReconnectsTheStream() throws Exception {
        play("TW0001", "StandIn News-Taipei", "N", "stream/TW0001.mp3");
        ConnectivityManager manager = (ConnectivityManager) harness.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo wifi = manager.getActiveNetworkInfo();
        Network network = ShadowNetwork.newInstance(1);
        WebService.received.clear();

        connectivity.setActiveNetworkInfo(null);
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onLost(network));
        harness.await("the loss noticed", () -> !AppSettings.getPreferences(harness.app).getBoolean("networkReady", true), 10);

        connectivity.setActiveNetworkInfo(wifi);
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
        harness.deliver("radio.action.start");
        harness.awaitPlayState("P");
        assertTrue(requested("api/RequestUrl"));
        assertTrue(requested("stream/TW0001.mp3"));
    }

    @Test
    public void theWatchdogRestartsAStalledPlayer() throws Exception {
        play("TW0001", "StandIn News-Taipei", "N", "stream/TW0001.mp3");
        WebService.received.clear();
        // While the position moves on, the watchdog (a check every 8 s) leaves the player alone.
        long watched = System.currentTimeMillis() + 10000;
        harness.await("10 s of playing", () -> System.currentTimeMillis() > watched, 20);
        assertFalse(requested("api/RequestUrl"));
        // The stream stalls: its position stops moving (the player's clock is no longer driven).
        harness.await("a restart", () -> requested("api/RequestUrl"), 30, false);
        // the new player opens the stream again (the state may still read P from before)
        harness.await("the stream opened again", () -> requested("stream/TW0001.mp3"), 30);
        harness.awaitPlayState("P");
    }
}
