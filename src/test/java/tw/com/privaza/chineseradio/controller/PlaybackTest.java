package tw.com.privaza.chineseradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.Player;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPowerManager;

import config.AppConfig;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import tw.com.privaza.chineseradio.model.RequestProgramTask;
import util.AppSettings;
import webservice.WebService;

/**
 * Playing a station: a tap on a channel starts RadioService, which resolves the stream with the
 * web service and plays it with ExoPlayer, telling the client (player bar, programme text) and
 * the notification; the notification's controls and the headset keys pause, resume, stop and
 * switch between favourites; a call pauses and resumes, unplugged headphones close; a failing
 * resolution is retried up to the retry count and then given up.
 *
 * ExoPlayer decodes the stream with the harness's stand-in MP3 decoder (StandIns) and plays it
 * through its audio sink: it reaches STATE_READY, which is the play state P for the app, and its
 * position moves on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlaybackTest {

    private ServiceHarness harness;
    private String server;

    @Before
    public void startService() throws Exception {
        harness = new ServiceHarness();
        server = harness.app.getString(R.string.radioserviceServer);
    }

    @After
    public void stopService() {
        harness.destroy();
    }

    @Test
    public void aTappedChannelPlaysAndTheNotificationPausesResumesAndStopsIt() throws Exception {
        WebService.received.clear();
        harness.tap("TW0001", "StandIn News-Taipei", "N");
        harness.awaitPlayState("P");

        // Resolved with the web service, opened and ready to play with ExoPlayer.
        assertTrue(WebService.received.stream().anyMatch(r -> r.get("path").equals("api/RequestUrl")
                && "TW0001".equals(r.get("channelID"))));
        assertEquals(server + "stream/TW0001.mp3", AppConfig.streamUrl);
        assertTrue(WebService.received.stream().anyMatch(r -> r.get("path").equals("stream/TW0001.mp3")));
        assertEquals(Player.STATE_READY, RadioService.exoPlayer.getPlaybackState());
        assertTrue(RadioService.exoPlayer.getPlayWhenReady());
        // The player bar: connecting, the programme text (510 -> 110), playing, and the request
        // to fetch the current programme (7000), which the main screen answers with
        // RequestProgramTask and its 110.
        assertTrue(harness.clientCodes().containsAll(Arrays.asList(303, 110, 302, 7000, 8000)));
        assertEquals("Morning News<br/>06:00~09:00", harness.client.stream().filter(m -> m.what == 110)
                .findFirst().get().getData().getString("program"));
        harness.client.clear();
        RadioApplication.scheduleBackground(new RequestProgramTask(harness.app, harness.clientHandler), 0L, "program");
        harness.await("the programme", () -> harness.clientCodes().contains(110), 10);
        assertEquals("Morning News<br/>06:00~09:00", harness.client.get(0).getData().getString("program"));
        assertEquals(harness.app.getString(R.string.play_current) + "StandIn News-Taipei",
                harness.notification().tickerText.toString());

        harness.click(R.id.noti_pause);
        harness.deliver("radio.action.pause");
        harness.idle();
        assertEquals("A", AppSettings.getPlayState(harness.app));
        assertNull(RadioService.exoPlayer);
        assertEquals(harness.app.getString(R.string.play_pause) + "StandIn News-Taipei",
                harness.notification().tickerText.toString());

        harness.click(R.id.noti_pause);
        harness.deliver("radio.action.start");
        harness.awaitPlayState("P");
        assertEquals(Player.STATE_READY, RadioService.exoPlayer.getPlaybackState());

        NetworkChangeReceiver.stopRadio(harness.app);
        harness.deliver("radio.action.stop");
        harness.idle();
        assertEquals("S", AppSettings.getPlayState(harness.app));
        assertNull(RadioService.exoPlayer);
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringFavouritesWrappingRound() throws Exception {
        addFavorite("TW0001", "StandIn News-Taipei", "2024-05-02 08:00:00.000");
        addFavorite("TW0002", "StandIn Music-Taichung", "2024-05-01 08:00:00.000");
        harness.tap("TW0001", "StandIn News-Taipei", "N");
        harness.awaitPlayState("P");

        harness.click(R.id.noti_next);
        harness.deliver("radio.action.gonext");
        harness.awaitPlayState("P");
        assertEquals("TW0002", AppSettings.getSelectedChannel(harness.app));
        assertEquals(server + "stream/TW0002.mp3", AppConfig.streamUrl);

        // The headset's "next" key (pressed and released) from the last favourite wraps round.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            harness.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(harness.app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
        }
        harness.deliver("radio.action.gonext");
        harness.awaitPlayState("P");
        assertEquals("TW0001", AppSettings.getSelectedChannel(harness.app));
        assertNull(shadowOf(harness.app).getNextStartedService());

        harness.click(R.id.noti_prev);
        harness.deliver("radio.action.goprev");
        harness.awaitPlayState("P");
        assertEquals("TW0002", AppSettings.getSelectedChannel(harness.app));
        assertEquals("StandIn Music-Taichung", AppSettings.getCurrentStation(harness.app));
    }

    @Test
    public void aResolutionThatKeepsFailingIsRetriedUpToTheCountThenGivenUp() throws Exception {
        WebService.stop();
        try {
            harness.tap("TW0001", "StandIn News-Taipei", "N");
            harness.deliverRetriesUntilGivenUp();
            assertNull(RadioService.exoPlayer);
            assertEquals(300, (int) harness.clientCodes().get(harness.client.size() - 1));
            assertEquals(1, AppSettings.getPreferences(harness.app).getInt("retryCount", 0));
        } finally {
            WebService.start(server);
        }
    }

    @Test
    public void aCallPausesPlaybackItsEndResumesItAndUnpluggedHeadphonesCloseIt() throws Exception {
        harness.tap("TW0001", "StandIn News-Taipei", "N");
        harness.awaitPlayState("P");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AudioManager audio = (AudioManager) harness.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A call takes the audio focus for a while: paused in state H, the locks let go.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        harness.deliver("radio.action.pausephone");
        harness.idle();
        assertEquals("H", AppSettings.getPlayState(harness.app));
        assertNull(RadioService.exoPlayer);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The call ends: the focus comes back and the stream starts again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        harness.deliver("radio.action.start");
        harness.awaitPlayState("P");

        // Headphones unplugged (the default reaction is to quit): closed, notification removed.
        harness.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        harness.deliver("radio.action.cancel");
        harness.idle();
        assertEquals("C", AppSettings.getPlayState(harness.app));
        assertNull(RadioService.exoPlayer);
        assertTrue(shadowOf(harness.service).isForegroundStopped());
        assertTrue(shadowOf(harness.service).isStoppedBySelf());
    }

    private void addFavorite(String id, String name, String updated) {
        ContentValues values = new ContentValues();
        values.put("CountryCode", "TW");
        values.put("CategoryName", "News");
        values.put("ChannelID", id);
        values.put("ChannelName", name);
        values.put("ChannelMMS", server + "page/" + id);
        values.put("ChannelType", "N");
        values.put("LST_Update", updated);
        SQLiteDatabase db = new RadioChannelDbHelper(harness.app).getWritableDatabase();
        db.insertOrThrow("FavoriteChannel", null, values);
        db.close();
    }
}
