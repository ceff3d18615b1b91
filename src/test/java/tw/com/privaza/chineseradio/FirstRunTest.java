package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.listener.ChannelFragment;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;
import webservice.WebService;

/**
 * The start as the launcher does it: the manifest's launcher activity, the web-service stand-in
 * running and the runtime permissions granted, through the first run (country choice, startup
 * sync, upgrade notes) to the main screen, which is left as a screenshot and a text dump in the
 * folder of the system property start.out; then a second start (SyncLastUpdate) and an offline
 * start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the stand-in's server side is the JDK's TLS, whose setup fails with Conscrypt as the first provider
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirstRunTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // JNI binds a library to one class loader: this class's sandbox (native graphics) is not the
        // other tests', so it gets the native stand-in from the app's private libs folder, the last
        // place EncryToken looks
        File lib = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libdatas_lib.so");
        Files.copy(lib.toPath(), new File(RuntimeEnvironment.getApplication().getDir("libs", Context.MODE_PRIVATE),
                lib.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        app = StandIns.start();
        WebService.received.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // bindService reaches the service only through the binder registered here
        RadioService service = Robolectric.setupService(RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.onBind(null));
    }

    @Test
    public void theFirstRunFromTheLauncherReachesTheMainScreenAndASecondStartSyncsTheChanges() throws Exception {
        Activity splash = launch();
        assertEquals(WelcomeActivity.class, splash.getClass());

        CountryActivity country = (CountryActivity) next(splash);
        // Done before a row is picked asks for one and stays
        country.doneButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.countrys_choices), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(country).getNextStartedActivity());
        ListView rows = country.countryListView;
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        country.doneButton.performClick();
        assertEquals(country.countryCodes[1] + ",1", AppSettings.getCountrySelection(app));

        Activity welcome = next(country);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        Activity upgrade = next(welcome);
        assertEquals(UpgradeActivity.class, upgrade.getClass());
        upgrade.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity main = (MainActivity) next(upgrade);
        assertEquals(app.getResources().getInteger(R.integer.first_run_version),
                AppSettings.getPreferenceStore(app).getInt("firstTimeRun", 0));

        assertTrue(paths().contains("api/LastUpdateV2"));
        Set<String> stored = channelIds(country.countryCodes[1]);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(new HashSet<>(Arrays.asList("HK0001", "HK0002", "HK0003", "HK0004")), stored);
        assertEquals(stored, listedChannels(main));
        leaveScreen(main);

        WebService.received.clear();
        // the second start: no country choice, no upgrade notes, the changes only
        Activity again = launch();
        assertEquals(MainActivity.class, next(again).getClass());
        assertTrue(paths().contains("api/SyncLastUpdate"));
        assertFalse(paths().contains("api/LastUpdateV2"));
    }

    @Test
    public void offlineTheStartAlertsAndStillOpensTheMainScreen() throws Exception {
        AppSettings.getSettings(app).putString("countryCode", "TW,0");
        AppSettings.getPreferences(app).putBoolean("firstChannelUpdate", false);
        AppSettings.getPreferenceStore(app).putInt("firstTimeRun", app.getResources().getInteger(R.integer.first_run_version));
        WebService.stop();

        Activity welcome = launch();
        assertEquals(MainActivity.class, next(welcome).getClass());
        assertEquals(app.getString(R.string.network_unavailabl), ShadowToast.getTextOfLatestToast());
    }

    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        return build(intent);
    }

    private static Activity build(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the app's background thread and the main looper run until the activity starts another; builds that one. */
    private static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return build(intent);
            }
            CountDownLatch done = new CountDownLatch(1);
            RadioApplication.scheduleBackground(done::countDown, 100L, "latch");
            assertTrue(done.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        throw new AssertionError("no activity started from " + from);
    }

    private static Set<String> paths() {
        Set<String> paths = new HashSet<>();
        WebService.received.forEach(request -> paths.add(request.get("path")));
        return paths;
    }

    private Set<String> channelIds(String country) {
        Set<String> ids = new HashSet<>();
        try (SQLiteDatabase db = new RadioChannelDbHelper(app).getReadableDatabase();
             Cursor cursor = db.rawQuery("select ChannelID from RadioChannel where CountryCode = ?", new String[]{country})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    /** The channels of the all-channels tab's list, group by group. */
    private static Set<String> listedChannels(MainActivity main) {
        ChannelFragment page = (ChannelFragment) main.pagerAdapter.fragmentList.get(0);
        ExpandableListAdapter adapter = page.listView.getExpandableListAdapter();
        Set<String> ids = new HashSet<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                ids.add(((RadioChannel) adapter.getChild(group, child)).getChannelID());
            }
        }
        return ids;
    }

    /** The screenshot and the text dump of the visible views, in the folder start.out names. */
    private static void leaveScreen(Activity activity) throws Exception {
        File folder = new File(System.getProperty("start.out", "target/start"));
        folder.mkdirs();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(folder, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(folder, "main.txt"), StandardCharsets.UTF_8.name())) {
            dump(decor, 0, out);
        }
    }

    private static void dump(View view, int depth, PrintWriter out) {
        // shown and on the screen (the pager's neighbour pages are laid out beside it)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
