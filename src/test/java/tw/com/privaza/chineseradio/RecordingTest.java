package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import app.audio.effects.RadioMediaPlayer;
import app.audio.effects.RecordingItem;
import app.listener.ChannelFragment;
import app.listener.RecorderFragment;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;
import database.ChannelQueries;

/**
 * Recording the playing stream with the record button, from the PCM of either player (ExoPlayer,
 * the default, or Vitamio), a recording started again while the last one is still being written,
 * and the recordings tab over the files and its items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.ShadowMediaScanner.class)
public class RecordingTest {

    /** MPEG-1 Layer III bit rates in kbit/s by header index. */
    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    /**
     * The system's media scanner and media store, as far as a rename on Android 11+ needs them:
     * a scanned file gets a content Uri, and an update of its DISPLAY_NAME renames the file.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        static final List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                scanned.add(path);
                if (callback != null) {
                    callback.onScanCompleted(path, ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scanned.size() - 1));
                }
            }
        }
    }

    /** The media store's part of it (see ShadowMediaScanner). */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            File file = new File(ShadowMediaScanner.scanned.get((int) ContentUris.parseId(uri)));
            File renamed = new File(file.getParent(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return file.renameTo(renamed) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Walks the MP3 frame by frame (44.1 kHz MPEG-1 Layer III); returns the number of frames. */
    private static int countFrames(byte[] mp3) {
        int frames = 0;
        int position = 0;
        while (position < mp3.length) {
            int header = ((mp3[position] & 0xFF) << 24) | ((mp3[position + 1] & 0xFF) << 16)
                    | ((mp3[position + 2] & 0xFF) << 8) | (mp3[position + 3] & 0xFF);
            assertEquals("sync word at " + position, 0x7FF, header >>> 21);
            assertEquals("MPEG-1 Layer III", 0xD, (header >>> 17) & 0xF);
            assertEquals("44.1 kHz", 0, (header >>> 10) & 3);
            position += 144000 * BITRATES[(header >>> 12) & 15] / 44100 + ((header >>> 9) & 1);
            frames++;
        }
        assertEquals("the last frame ends the file", mp3.length, position);
        return frames;
    }

    private static AdapterView.AdapterContextMenuInfo rowMenu(ListView list, int position) {
        return new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Picks a context-menu item of a recordings-tab row and answers its dialog's OK. */
    private static AlertDialog contextMenu(RecorderFragment tab, ListView list, int itemId, int position) {
        tab.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return rowMenu(list, position);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private RunningApp run;

    @After
    public void close() {
        if (run != null) {
            run.close();
        }
    }

    /** The main screen with the given player type (null: the default), playing TW0001 from the channel list. */
    private void playing(String playerType) throws Exception {
        run = new RunningApp();
        if (playerType != null) {
            AppSettings.getPreferences(run.app).putString("playerType", playerType);
        }
        run.addChannels("News", "TW0001", "StandIn News-Taipei");
        ChannelFragment channels = (ChannelFragment) run.activity.pagerAdapter.getFragmentAt(0);
        channels.onChildClick(channels.listView, null, 0, 0, 0);
        assertTrue(run.runUntil(() -> AppSettings.getPlayState(run.app).equals("P")));
    }

    /** Where the app says recordings go (storage mode 1: the Music folder's recorder folder). */
    private static File recorderFolder(Context context) {
        return new File(ChannelQueries.getRecordingLocation(context));
    }

    /**
     * Records about 2 s with the record button, then opens the recordings tab, which lists the
     * one file under the channel's name; returns the tab. The file holds about as much audio as
     * the player played meanwhile, by the given clock of its playback in ms.
     */
    private RecorderFragment recordTwoSecondsAndOpenTheRecordingsTab(LongSupplier played) throws Exception {
        run.activity.recordButton.performClick();
        long start = played.getAsLong();
        run.run(2000);
        assertTrue(AppSettings.isRecording(run.app));
        long playedMs = played.getAsLong() - start;
        run.activity.recordButton.performClick();
        assertTrue(run.runUntil(() -> !AppSettings.isRecording(run.app) && RadioService.encoder == null));
        run.run(200);

        // The file: Music/RadioRecorder/<channel>_<time>.mp3, MP3 frames for the time recorded.
        File folder = recorderFolder(run.app);
        String[] names = folder.list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("TW0001_\\d{14}\\.mp3"));
        int frames = countFrames(Files.readAllBytes(new File(folder, names[0]).toPath()));
        assertEquals("ms recorded", playedMs, frames * 1152 / 44.1, 600);

        // The recordings tab lists it under the channel's name.
        ((TabLayout) run.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        run.run(100);
        RecorderFragment tab = (RecorderFragment) run.activity.pagerAdapter.getFragmentAt(2);
        ListView list = tab.getView().findViewById(R.id.recorderListView);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.textviewTitle);
        assertEquals("StandIn News-Taipei", title.getText().toString());
        return tab;
    }

    @Test
    public void recordButtonRecordsTheDefaultPlayersStreamToAnMp3ThatTheRecordingsTabLists() throws Exception {
        playing(null);
        // the bar shows the bitrate of the stream's format (the stand-in's 64 kbit/s)
        assertEquals("bit:64k", run.activity.bitrateView.getText().toString());
        recordTwoSecondsAndOpenTheRecordingsTab(() -> RadioService.exoPlayer.getCurrentPosition());
    }

    @Test
    public void recordButtonRecordsTheVitamioStreamToAnMp3ThatTheRecordingsTabListsRenamesAndDeletes() throws Exception {
        playing("MDP");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // the Vitamio stand-in plays in real time
        RecorderFragment tab = recordTwoSecondsAndOpenTheRecordingsTab(System::currentTimeMillis);
        File folder = recorderFolder(run.app);
        ListView list = tab.getView().findViewById(R.id.recorderListView);

        // Rename from the row's context menu: "-" and "_" are dropped, ".mp3" is added.
        AlertDialog rename = contextMenu(tab, list, R.id.menu_recorder_rename, 0);
        ((EditText) ((ShadowAlertDialog) Shadow.extract(rename)).getView())
                .setText("Evening_news - Taipei");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.run(300);
        assertEquals(Arrays.asList("Eveningnews  Taipei.mp3"), Arrays.asList(folder.list()));
        assertEquals(1, list.getAdapter().getCount());

        // Delete from the context menu, after the question.
        contextMenu(tab, list, R.id.menu_recorder_delete, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.run(300);
        assertEquals(0, folder.list().length);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(AppSettings.isRecording(run.app));
    }

    /** Queues 1 s of 44.1 kHz stereo PCM (silence) to the player's encoder, in 4096-byte chunks. */
    private static void queueOneSecond(RadioMediaPlayer player) {
        for (int i = 0; i < 44100 * 4 / 4096; i++) {
            player.audioListener.enqueuePcm(new byte[4096]);
        }
    }

    @Test
    public void aRecordingStartedAgainFinishesTheFirstFileBeforeTheSecondBegins() throws Exception {
        RadioMediaPlayer player = new RadioMediaPlayer(null);
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        player.startEncoding(first, 128);
        Thread firstThread = player.encoderThread;
        queueOneSecond(player);
        player.startEncoding(second, 128);
        Thread secondThread = player.encoderThread;
        queueOneSecond(player);
        player.stopEncoding();
        firstThread.join(5000);
        secondThread.join(5000);

        // each file holds its own second of audio (38.3 frames of 1152 samples, and the last ones)
        int frames = countFrames(first.toByteArray());
        assertTrue("frames " + frames, frames >= 38);
        assertEquals(frames, countFrames(second.toByteArray()));
    }

    @Test
    public void aRecordingItemReadBackFromABundleKeepsItsFieldsAndSortsAmongTheOthers() {
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        RecordingItem older = new RecordingItem("TW0001_20240102030405.mp3", 1234L, uri, 7, 0L);
        RecordingItem newer = new RecordingItem("TW0001_20240102030406.mp3", 99L, 8, 0L);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", older);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        RecordingItem read = parcel.readBundle(RecordingItem.class.getClassLoader()).getParcelable("item");
        parcel.recycle();

        assertEquals("TW0001_20240102030405.mp3", read.fileName);
        assertEquals(1234L, read.timestamp);
        assertEquals(uri, read.uri);
        List<RecordingItem> items = new ArrayList<>(Arrays.asList(read, newer));
        Collections.sort(items);
        assertSame(newer, items.get(0));
        assertSame(read, items.get(1));
    }

    @Test
    public void aRecordingThatCannotOpenItsFileLeavesRecordingOffAndThePlayerPlaying() throws Exception {
        playing("MDP");
        File folder = recorderFolder(run.app);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        run.activity.recordButton.performClick();
        run.run(500);

        assertFalse(AppSettings.isRecording(run.app));
        assertEquals(null, RadioService.encoder);
        assertEquals(null, RadioService.vitamioPlayer.encoderThread);
        assertEquals("P", AppSettings.getPlayState(run.app));
        assertTrue(folder.isFile());
    }
}
