/*
 * Drives the secondary screens through Robolectric, building each activity with setup() and
 * reading what it did from shadows: started activities and services, loaded web-view URLs, dialogs
 * and alarms. Channel rows are written straight into the channel table through
 * RadioChannelDbHelper before a screen is built, and the outcome is read back from the preference
 * store, the favourite store or the alarm table. Some screens finish their work off the main
 * thread, so the tests poll in loops. Each loop idles the main looper, sleeps briefly, and stops
 * once the expected state or dialog appears or a bounded number of rounds has passed. Tests that
 * reach the web service first call StandIns.start and clear WebService.received so they see only
 * their own requests.
 */
package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.audio.effects.AlarmData;
import app.favorites.FavoriteChannelStore;
import database.AlarmDao;
import storage.PreferenceStore;

import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;
import tw.com.privaza.chineseradio.model.RadioChannelDbHelper;
import util.AppSettings;
import webservice.WebService;

/**
 * The other screens: the search screen finds the matching channels of the chosen country in the
 * channel table, plays a tapped result and toggles a result's favourite; a suggestion reaches the
 * web service; the about page comes from the web service and the web view shows its extra; the
 * upgrade notes move the old single alarm into the alarm table; the theme screen saves the chosen
 * theme, which the screens use from the restart on; and the drawer's outside intents carry what
 * the main screen puts in them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The test application context, shared by the database helper, the settings readers and every
     * intent built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes one channel row with the same column names the search reads. The stream column is
     * derived from the id on the loopback host.
     */
    private static void insertChannel(SQLiteDatabase db, String country, String category, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("CountryCode", country);
        values.put("CategoryName", category);
        values.put("ChannelID", id);
        values.put("ChannelName", name);
        values.put("ChannelMMS", "https://127.0.0.1/stream/" + id + ".mp3");
        values.put("ChannelType", "N");
        // insertOrThrow makes a duplicate or rejected row fail the test at once, instead of
        // returning -1 and leaving the search short of rows.
        db.insertOrThrow("RadioChannel", null, values);
    }

    @Test
    public void searchIntentListsTheMatchingChannelsOfTheChosenCountry() throws Exception {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        // Together with the rows from searchNews, the table holds TW0001, TW0002, HK0001 and
        // TW0003. Only the two TW rows whose category is News are expected: HK0001 is the wrong
        // country, and TW0003 is Music.
        insertChannel(db, "TW", "News", "TW0002", "Kaohsiung News");
        insertChannel(db, "HK", "News", "HK0001", "Hong Kong News");
        db.close();
        GlobalSearchActivity activity = searchNews();

        // Collected into a set because only which channels matched is asserted, not their order.
        Set<String> found = new HashSet<>();
        for (Object channel : GlobalSearchActivity.channelList) {
            found.add(((RadioChannel) channel).getChannelID());
        }
        assertEquals(new HashSet<>(Arrays.asList("TW0001", "TW0002")), found);
        assertEquals(2, activity.channelAdapter.getCount());
        assertEquals(ListView.VISIBLE, activity.resultListView.getVisibility());
        // The searched text persists in the preference store, so a later visit can show it again.
        assertEquals("News", AppSettings.getPreferenceStore(context).getString("globalSearchKeyword"));
    }

    @Test
    public void themeChoiceIsSavedAndTheAppRestarts() {
        // The theme mode starts at 0 before any choice is made. After the dark button it reads 1.
        assertEquals(0, AppSettings.getThemeMode(context));
        ChoiceThemeActivity activity = Robolectric.buildActivity(ChoiceThemeActivity.class).setup().get();

        activity.findViewById(R.id.radioButtonDark).performClick();
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(1, AppSettings.getThemeMode(context));
        // Saving restarts at WelcomeActivity with FLAG_ACTIVITY_CLEAR_TASK, so no screen built
        // under the old theme stays on the back stack.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        // A fresh instance reads the saved mode back: the dark button is checked, and the activity
        // uses AppThemeNight.
        ChoiceThemeActivity again = Robolectric.buildActivity(ChoiceThemeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radioButtonDark)).isChecked());
        assertEquals(R.style.AppThemeNight, again.getThemeResId());
    }
    /** Inserts the channels and lists the TW ones matching "News" on the search screen. */
    private GlobalSearchActivity searchNews() throws Exception {
        SQLiteDatabase db = new RadioChannelDbHelper(context).getWritableDatabase();
        insertChannel(db, "TW", "News", "TW0001", "Taipei News-FM");
        insertChannel(db, "TW", "Music", "TW0003", "Music Hits");
        db.close();
        // The chosen country setting starts with TW; the search results are limited to that
        // country.
        AppSettings.getSettings(context).putString("countryCode", "TW,0");
        // channelList is static, so it is cleared first. Otherwise the polling loop below could
        // stop at once on an earlier test's results.
        GlobalSearchActivity.channelList.clear();
        Intent intent = new Intent(context, GlobalSearchActivity.class)
                .setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "News");
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
        // Polls at most 100 rounds of 50 ms looper time plus 20 ms real sleep, about 7 s in all.
        // If nothing arrives it returns anyway, and the caller's assertions report the empty list.
        for (int i = 0; i < 100 && GlobalSearchActivity.channelList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void aResultsStarTogglesItsFavouriteAndATapPlaysIt() throws Exception {
        GlobalSearchActivity activity = searchNews();
        // The favourites list is static; clearing it ties the isEmpty check after two clicks to
        // this test alone.
        FavoriteChannelAdapter.favoriteChannels.clear();
        // Row 0 is TW0001, the only TW channel whose category is News that searchNews inserted.
        View row = activity.channelAdapter.getView(0, null, activity.resultListView);
        ImageView star = row.findViewById(R.id.imageFavorite);

        // The first click stores the favourite both in the persistent store and in the adapter's
        // list. The second click removes it from both.
        star.performClick();
        assertEquals("Taipei News-FM", FavoriteChannelStore.findFavorite(context, "TW0001").getChannelName());
        assertTrue(FavoriteChannelAdapter.favoriteChannels.contains(FavoriteChannel.getChannelObj("TW0001")));
        star.performClick();
        assertNull(FavoriteChannelStore.findFavorite(context, "TW0001"));
        assertTrue(FavoriteChannelAdapter.favoriteChannels.isEmpty());

        // Tapping the result starts RadioService with the start action after the looper runs,
        // saves the channel as selected, and closes the search screen.
        activity.resultListView.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), play.getComponent().getClassName());
        assertEquals("radio.action.start", play.getAction());
        assertEquals("TW0001", AppSettings.getSelectedChannel(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyQueryHidesTheResultsAndKeepsTheKeyword() throws Exception {
        GlobalSearchActivity activity = searchNews();

        // An empty submission hides the list but keeps the keyword "News" saved by the earlier
        // search.
        activity.onQueryTextSubmit("");

        assertEquals(ListView.GONE, activity.resultListView.getVisibility());
        assertEquals("News", AppSettings.getPreferenceStore(context).getString("globalSearchKeyword"));
    }

    @Test
    public void aSuggestionReachesTheServiceAndAnEmptyNameIsRefused() throws Exception {
        // Starts the web service the suggestion is posted to; received is then emptied so only
        // this test's requests are counted.
        StandIns.start();
        WebService.received.clear();
        SuggestionChannelActivity activity = Robolectric.buildActivity(SuggestionChannelActivity.class).setup().get();
        activity.channelMmsEdit.setText("https://radio.example/live.mp3");
        activity.userEmailEdit.setText("listener@example.com");

        // With no channel name the form is refused with the data_incorrect hint. Nothing is sent,
        // which the size check of 1 after the second submit confirms.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemUpdate));
        assertEquals(context.getString(R.string.data_incorrect), activity.messageHint.getText().toString());

        activity.channelNameEdit.setText("Harbour FM");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemUpdate));
        AlertDialog done = null;
        // Polls up to 200 rounds of 20 ms for the result dialog, which appears only after the
        // request has finished.
        for (int i = 0; i < 200 && done == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(1, WebService.received.size());
        Map<String, String> sent = WebService.received.get(0);
        assertEquals("ChannelSuggestionInsert.aspx", sent.get("path"));
        assertEquals("Harbour FM", sent.get("ChannelName"));
        assertEquals("https://radio.example/live.mp3", sent.get("CahnnelMMS"));
        assertEquals("listener@example.com", sent.get("UPDEmail"));
        // The test sets neither country nor category, so these values are the screen's initial
        // choices.
        assertEquals("TW", sent.get("CountryCode"));
        assertEquals("News", sent.get("CategoryName"));
        assertEquals(context.getString(R.string.update_success), shadowOf(done).getMessage().toString());
        // The dialog's negative button closes the screen.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuggestionCarriesTheChosenCountryAndAFailedOneSaysSo() throws Exception {
        StandIns.start();
        WebService.received.clear();
        SuggestionChannelActivity activity = Robolectric.buildActivity(SuggestionChannelActivity.class).setup().get();
        activity.channelNameEdit.setText("Harbour FM");
        activity.userEmailEdit.setText("listener@example.com");
        // Spinner position 1 must map to HK in the request; the first request is sent before the
        // service is stopped.
        activity.countrySpinner.setSelection(1);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemUpdate));
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("HK", WebService.received.get(0).get("CountryCode"));

        // The service cannot be reached: the screen says the suggestion failed.
        WebService.stop();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemUpdate));
        String failed = context.getString(R.string.update_fail);
        // Polls until the hint shows the failure text. The failure is only reported after the
        // failed request returns.
        for (int i = 0; i < 200 && !failed.equals(activity.messageHint.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, activity.messageHint.getText().toString());
    }

    @Test
    public void theAboutPageComesFromTheServiceAndTheWebViewShowsItsExtra() {
        WelcomeActivity.updateUserData(context);
        // The version check found a newer version: the update button leads to the store listing.
        AppSettings.getPreferences(context).putInt("appVerHint", 2);
        // The about screen loads the server's About.aspx into its web view.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(context, AboutActivity.class)).setup().get();
        assertEquals(context.getString(R.string.radioserviceServer) + "About.aspx",
                shadowOf(about.webView).getLastLoadedUrl());
        // Because appVerHint marks a newer version, the update button opens the market link made
        // from the package name.
        about.updateVersionButton.performClick();
        assertEquals(context.getString(R.string.play_market_content) + context.getPackageName(),
                shadowOf(about).getNextStartedActivity().getDataString());

        // A plain "url" extra is treated as HTML and loaded as data.
        WebViewActivity html = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("url", "<p>Notice</p>")).setup().get();
        assertEquals("<p>Notice</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
        // An extra of the form URLADDR,name,address loads its third part as a URL instead.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("url", "URLADDR,notice,https://radio.example/notice")).setup().get();
        assertEquals("https://radio.example/notice", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theWebViewStaysOnThePageTheUserWentToWhenItComesBack() {
        ActivityController<WebViewActivity> shown = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("url", "URLADDR,notice,https://radio.example/notice")).setup();
        WebView webView = shown.get().webView;
        // The user follows a link away from the page the extra named.
        webView.loadUrl("https://radio.example/notice/2");

        // A full stop-and-return cycle; if any of these callbacks reloaded the extra, the last
        // loaded URL would go back to the first page.
        shown.pause().stop().restart().resume();

        assertEquals("https://radio.example/notice/2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachDrawerIntentCarriesWhatItsCodePutsInIt() throws Exception {
        Application app = StandIns.start();
        AppSettings.getSettings(app).putString("countryCode", "TW,0");
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        // Binds the service the way RunningApp does, so the main screen can connect to it without
        // the system.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // Registers an activity with a SENDTO mailto filter so that the package manager resolves
        // the suggestion mail intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_station_suggestion));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@radio-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(context.getString(R.string.station_suggestion), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the device's Android release, which is read from Build at run
        // time.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version: " + Build.VERSION.RELEASE + "(35)"));

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_shared_radio));
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser; the actual send intent is carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(context.getString(R.string.share_subject), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the share_linked string, a blank line made of two CRLF pairs, then
        // the market URL followed by the package name.
        assertEquals(context.getString(R.string.share_linked) + "\r\n\r\n" + context.getString(R.string.play_market_url)
                + context.getPackageName(), shared.getStringExtra(Intent.EXTRA_TEXT));

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_thumbs_up));
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(context.getString(R.string.play_market_content) + context.getPackageName(), rate.getDataString());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The battery-optimisation prompt: settings (6), later (7), the explanation page (8).
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_battery_optimiz));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The settings screen is started on the application, which is why it carries
        // FLAG_ACTIVITY_NEW_TASK; it is read from the app's shadow, not the activity's.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Each button closes the dialog, so it is shown again before testing the next one.
        main.showBatteryOptimizDialog();
        AlertDialog later = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button only dismisses the dialog and starts nothing.
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(later.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        main.showBatteryOptimizDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(context.getString(R.string.battery_optimization_url), page.getDataString());
    }
    @Test
    public void theUpgradeNotesMoveTheOldAlarmIntoTheAlarmTableOnce() {
        // Fills the preference keys of the old single alarm, spelled as the upgrade code reads
        // them.
        PreferenceStore settings = AppSettings.getPreferenceStore(context);
        settings.putString("alarmHour", "6");
        settings.putString("alarmMinute", "20");
        settings.putString("alarmWeek", "Tue");
        settings.putString("alarmChannelID", "TW0001");
        settings.putString("ararmState", "true");
        settings.putString("stopTime", "30");
        settings.putString("alarmVolume", "5");

        // Building the upgrade notes screen moves those keys into one alarm-table row and
        // schedules that alarm.
        UpgradeActivity notes = Robolectric.buildActivity(UpgradeActivity.class).setup().get();

        List<AlarmData> rows = AlarmDao.loadAlarms(context);
        assertEquals(1, rows.size());
        AlarmData row = rows.get(0);
        assertEquals("6:20 Tue TW0001 true 30 5", row.hour + ":" + row.minute + " " + row.weekDays + " "
                + row.stationId + " " + row.stateOn + " " + row.playTime + " " + row.volume);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar fires = Calendar.getInstance();
        fires.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // Calendar.TUESDAY is 3, so the next scheduled trigger falls on a Tuesday at 6:20,
        // matching the saved "Tue".
        assertEquals("3 6:20", fires.get(Calendar.DAY_OF_WEEK) + " " + fires.get(Calendar.HOUR_OF_DAY) + ":" + fires.get(Calendar.MINUTE));

        // Leaving via home records first_run_version as the first-run marker and opens the main
        // screen.
        notes.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(context.getResources().getInteger(R.integer.first_run_version), settings.getInt("firstTimeRun", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
        // Opening the notes again leaves a single row, so the old alarm is not copied a second
        // time.
        Robolectric.buildActivity(UpgradeActivity.class).setup();
        assertEquals(1, AlarmDao.loadAlarms(context).size());
    }
}
