/*
 * Runs the main screen of a radio player: a navigation drawer, a three-tab pager for channels,
 * favorites and recordings, a bottom player bar and an adaptive banner ad. The player bar is
 * redrawn in updatePlayState from a one-letter play state and other values read from AppSettings.
 * Other code reaches the live screen through the static weak handlerRef, usually via
 * sendHandlerMessage. onCreate builds the views, requests consent info and may start ads, then
 * creates the UiHandler and reply Messenger. onStart binds RadioService and onStop unbinds it.
 * Favorites and alarms are backed up to and restored from AES-encrypted text documents through
 * four document-picker request codes.
 */
package tw.com.privaza.chineseradio;

import connection.RadioServiceConnection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.ActivityHost;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import sorting.CollatorComparator;
import listener.SleepTimerButtonListener;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.aescrypt.AESCrypt;

import app.listener.AdsInitListener;
import app.listener.CheckBoxToggleListener;
import app.listener.ChannelFragment;
import app.listener.ConsentFormDismissListener;
import app.listener.CopyTextLongClickListener;
import ui.DrawerToggleHelper;
import ui.FavoriteChannelFragment;
import app.listener.InterstitialAdListener;
import ui.LifecycleCallbacks;
import app.listener.MainActivityClickListener;
import app.listener.MainActivityTask;
import app.listener.MainDialogClickListener;
import app.listener.MultiSeekBarListener;
import app.listener.RecorderFragment;
import app.listener.SleepTimerDialogListener;
import app.listener.SleepTimerSeekListener;

import app.audio.effects.AdTool;
import app.audio.effects.AlarmData;
import app.audio.effects.ConsentStatus;
import app.audio.effects.ThemeUtil;

import app.ui.UiHandler;

import app.favorites.FavoriteChannelStore;
import app.stream.util.StreamHelper;

import callbacks.FormErrorHandler;

import database.AlarmDao;

import persistence.DatabaseAccess;

import storage.PreferenceStore;

import util.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.ChannelListAdapter;
import tw.com.privaza.chineseradio.model.ChannelPagerAdapter;
import tw.com.privaza.chineseradio.model.FavoriteChannelAdapter;
import tw.com.privaza.chineseradio.model.ProgramSyncTask;
import tw.com.privaza.chineseradio.model.RecorderListAdapter;
import tw.com.privaza.chineseradio.model.SyncFavoriteTask;
import tw.com.privaza.chineseradio.model.UpdateAlarmFavoriteChannelTask;

import consent.ConsentInfoCallback;

/**
 * Acts as its own tab listener, drawer menu listener and trim-memory callback; the two
 * LifecycleCallbacks session methods are empty, and getAssets is overridden at the end.
 */
public class MainActivity extends ActivityHost
		implements TabLayout.OnTabSelectedListener, NavigationView.OnNavigationItemSelectedListener,
		           ComponentCallbacks2, LifecycleCallbacks {

	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public DrawerToggleHelper drawerToggle;
	/**
	 * Target for the message sent in onStop just before unbinding; while it is null that send is
	 * skipped and only the unbind happens.
	 */
	public Messenger serviceMessenger;
	/**
	 * Wraps the UiHandler created in onCreate and rides along as replyTo on the message that
	 * onStop sends to the service.
	 */
	public Messenger replyMessenger;
	/**
	 * onStop unbinds only while this is true and then resets it, so one bind from onStart is
	 * matched by at most one unbind.
	 */
	public boolean serviceBound;
	/**
	 * Static one-shot flag: when set, the next onResume clears it and returns right after
	 * recording the lifecycle event, skipping sync tasks, auto-replay, handler messages and every
	 * dialog.
	 */
	public static boolean skipNextResume;
	/**
	 * Static and weak so static helpers and other classes can post to the current screen without
	 * keeping a destroyed activity alive; onCreate replaces it, and get() can return null once the
	 * handler is collected.
	 */
	public static WeakReference<Handler> handlerRef;
	public ConsentStatus consentManager;
	public TextView bitrateView;
	public TextView reconnectionCountView;
	public static int pendingIndex;
	/**
	 * Loaded in onCreate from resources alongside countryNames; the two arrays are expected to
	 * line up by index.
	 */
	public static String[] countryCodes;
	/**
	 * Two dialog listeners built once per activity with action codes 9 and 10; the first is the OK
	 * button after a favorites backup succeeds, the second after a favorites restore succeeds or
	 * fails.
	 */
	public final MainDialogClickListener backupOkListener = new MainDialogClickListener(this, 9);
	public final MainDialogClickListener restoreOkListener = new MainDialogClickListener(this, 10);
	/**
	 * Filled from the second comma-separated field of the stored country selection just before the
	 * country dialog opens, and used as that dialog's checked row.
	 */
	public static int selectedCountryIndex;
	/**
	 * Written by onTabSelected and read in onDestroy to store whether the favorites tab (position
	 * 1) was last shown.
	 */
	public static int selectedTabPosition;
	/**
	 * When set, the next non-skipped onResume clears it and forwards message 8006 through
	 * sendHandlerMessage instead of scheduling the first program sync.
	 */
	public static boolean restartMessagePending;
	/**
	 * Lets initMobileAds run its body once per activity instance; getAndSet flips it before any ad
	 * call, so a failed start is not retried.
	 */
	public final AtomicBoolean mobileAdsStarted = new AtomicBoolean(false);


	/**
	 * Posts to the handler behind handlerRef, translating three shorthand codes: 0 sends 8006 then
	 * 8002, 1 sends 8001 and 2 sends 8002; any other value is forwarded unchanged. For example,
	 * onResume's call with 8006 sends 8006 itself. Codes 0, 1 and 2 therefore cannot reach the
	 * handler as raw values. Every exception is caught and logged.
	 */
	public static void sendHandlerMessage(int msgWhat) {
		try {
			// handlerRef is null until the first onCreate, so calls before then do nothing.
			if (handlerRef == null) {
				return;
			}
			Handler tmpHandler = (Handler) handlerRef.get();
			if (tmpHandler != null) {
				// For code 0 the order is fixed: 8006 is queued ahead of 8002, and the handler
				// processes them in that order.
				if (msgWhat == 0) {
					tmpHandler.sendEmptyMessage(8006);
					tmpHandler.sendEmptyMessage(8002);
				} else if (msgWhat == 1) {
					tmpHandler.sendEmptyMessage(8001);
				} else if (msgWhat == 2) {
					tmpHandler.sendEmptyMessage(8002);
				} else {
					tmpHandler.sendEmptyMessage(msgWhat);
				}
			} else {
				System.out.println("MainActivity handler is empty with sendEmptyMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the sleep-timer and wake-up alarm rows inside the drawer. With drawerOpened true
	 * it only works while the drawer is actually open; with false it runs regardless. Each row has
	 * its own try block, so a failure in the sleep row does not stop the alarm row.
	 */
	public static void refreshSleepAndAlarmViews(MainActivity activity, boolean drawerOpened) {
		if (drawerOpened && (activity.drawerLayout == null || !activity.drawerLayout.isOpen())) {
			return;
		}

		LinearLayout sleepLayout = null;
		try {
			System.out.println("Check sleeping setting");
			PreferenceStore preferenceStore = AppSettings.getPreferenceStore(activity.getApplicationContext());
			// sleepTime is stored as a string and parsed here; a missing key leaves 0, which hides
			// the row. A malformed value throws before the layout is looked up, so the outer catch
			// finds sleepLayout still null and leaves the row as it was.
			long sleepTimeMilliseconds = 0L;
			try {
				String value = preferenceStore.getString("sleepTime");
				PreferenceStore.checkType(value, Long.class, "sleepTime");
				try {
					sleepTimeMilliseconds = Long.parseLong(value);
				} catch (NumberFormatException e) {
					throw new WrongTypeException(e);
				}
			} catch (ItemNotFoundException ignored) {
			}

			sleepLayout = activity.drawerLayout.findViewById(R.id.sleepLayout);
			if (sleepLayout != null) {
				TextView sleepTimeTextView = sleepLayout.findViewById(R.id.textSleepTime);
				// A future time is shown as HH:MM:SS via %tT: a stored 22:30:00 read at 22:00
				// shows "22:30:00". A time already passed is reset to 0 in AppSettings and the row
				// is hidden, so an expired timer is cleaned up the next time this runs.
				if (sleepTimeMilliseconds > 0) {
					Calendar sleepTime = Calendar.getInstance();
					sleepTime.setTimeInMillis(sleepTimeMilliseconds);
					Calendar now = Calendar.getInstance();
					if (sleepTime.getTimeInMillis() > now.getTimeInMillis()) {
						sleepTimeTextView.setText(String.format(Locale.US, "%tT", sleepTime));
						sleepLayout.setVisibility(View.VISIBLE);
					} else {
						AppSettings.setSleepTime(activity.getApplicationContext(), 0L);
						sleepTimeTextView.setText("");
						sleepLayout.setVisibility(View.GONE);
					}
				} else {
					sleepTimeTextView.setText("");
					sleepLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (sleepLayout != null) {
				sleepLayout.setVisibility(View.GONE);
			}
		}

		LinearLayout alarmLayout = null;
		try {
			System.out.println("Check Wakeup alarm setting");
			alarmLayout = activity.drawerLayout.findViewById(R.id.alarmLayout);
			if (alarmLayout != null) {
				// Kept invisible while the summary is read from the alarm store and shown only
				// after setText succeeds; an exception leaves it GONE instead.
				alarmLayout.setVisibility(View.INVISIBLE);
				TextView tv = alarmLayout.findViewById(R.id.textAlarmTime);
				String alarm_time = AlarmDao.getAlarmSummary(activity.getApplicationContext());
				tv.setText(alarm_time);
				alarmLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (alarmLayout != null) {
				alarmLayout.setVisibility(View.GONE);
			}
		}
	}

	public TextView playStateView = null;
	public UiHandler handler = null;
	public TextView currentProgramView = null;
	public TextView songNameView = null;
	public ImageView stopButton = null;
	public ImageView recordButton = null;
	public ImageView pauseButton = null;
	/**
	 * Lets onResume offer the battery-optimization dialog at most once per activity instance;
	 * showing the power-save alert also clears it, so both dialogs never appear on the same
	 * resume.
	 */
	public boolean batteryOptimizCheckPending = true;
	public LinearLayout bottomLayout = null;
	public SeekBar playerSeekBar = null;
	public TextView seekBarTimeView = null;
	public LinearLayout seekBarLayout = null;
	public String[] countryNames = null;
	public LinearLayout waitLayout = null;
	public AdManagerAdView adView = null;
	public FrameLayout adViewLayout = null;
	/**
	 * Cleared at the end of the first onResume, so auto-replay of the default channel is attempted
	 * only once per activity instance.
	 */
	public boolean autoReplayPending = true;

	/**
	 * Set only after the mode 0 ProgramSyncTask is actually scheduled, so a missing handler lets a
	 * later onResume try again.
	 */
	public boolean channelRequestSent = false;
	/**
	 * Makes the mode 1 ProgramSyncTask run once per activity instance.
	 */
	public boolean channelVersionChecked = false;
	/**
	 * Bound in onStart and unbound in onStop when serviceBound is set.
	 */
	public final RadioServiceConnection serviceConnection = new RadioServiceConnection(1, this);
	/**
	 * Holds the channel, favorites and recorder fragments at positions 0, 1 and 2; the three
	 * refresh methods cast getFragmentAt by those indexes, so the order built in onCreate must
	 * stay the same.
	 */
	public ChannelPagerAdapter pagerAdapter = null;

	/**
	 * Splits a second count into hours, minutes and seconds without wrapping hours. Example: 3725
	 * gives 62 total minutes and 5 seconds, then 1 hour and 2 minutes, so "01:02:05"; 90000 gives
	 * "25:00:00".
	 */
	public static String formatDuration(int totalSeconds) {
		long sec = totalSeconds;
		long minute = 0;
		long hour = 0;
		try {
			long totalMinutes = sec / 60;
			sec = Math.round(sec % 60);
			hour = totalMinutes / 60;
			minute = Math.round(totalMinutes % 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, sec);
	}

	/**
	 * Parses decrypted favorite backup text. Records are split on the full-width vertical bar
	 * U+FF5C and fields on commas, in order: country code, category, channel id, name, stream
	 * address and type. A comma inside a field shifts the later fields. A record with fewer than
	 * six fields throws ArrayIndexOutOfBoundsException, and so does empty input, because it yields
	 * one empty record. String.split drops trailing empty records, so a separator after the last
	 * record is harmless.
	 */
	public static ArrayList parseFavoriteChannels(String decrpt) {
		ArrayList list = new ArrayList<FavoriteChannel>();
		String[] arr = decrpt.split("\uff5c");
		for (String s : arr) {
			String[] st = s.split(",");
			FavoriteChannel tmp = new FavoriteChannel();
			tmp.setCountryCode(st[0]);
			tmp.setCategoryName(st[1]);
			tmp.setChannelID(st[2]);
			tmp.setChannelName(st[3]);
			tmp.setChannelMMS(st[4]);
			tmp.setChannelType(st[5]);
			list.add(tmp);
		}
		return list;
	}

	/**
	 * Sets the test-device list in the request configuration before MobileAds.initialize, so it
	 * already applies to the first requests. It then loads an interstitial through AdTool and
	 * posts MainActivityTask mode 1 onto adViewLayout so that task runs after the container is
	 * laid out. adViewLayout must already be assigned; onCreate does so before any call here.
	 */
	public void initMobileAds() {
		if (mobileAdsStarted.getAndSet(true)) {
			return;
		}

		ArrayList<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("00A4811AAF10374CAB701C73C9E80256");
		testDeviceIds.add("E3BDBFDCA304A8CA5487629CD04428A7");
		testDeviceIds.add("D26E4B6DE6713A8FA16D18C00B10451F");
		testDeviceIds.add("8D86C9E934311D04D4816A22B20A7D5F");
		testDeviceIds.add("807EF5AE24414A3373CE43992058242C");
		testDeviceIds.add("3D471EB8AB1CFBA1E4391B3EED868C7D");
		testDeviceIds.add("C621DC4D69837C4ACE5EF90A577527D9");
		testDeviceIds.add("5BAD5F68CBAC551CAF911EF1A2D0971B");
		testDeviceIds.add("29FF007E678A3094A045783006EFCF3F");
		testDeviceIds.add("FC8A4B4FD0F4C28F57BBA8DE897D6952");
		testDeviceIds.add("5CB9268FD15078524E914258287400DC");
		testDeviceIds.add("FEBFF2F907335047F0488622573EAF20");
		testDeviceIds.add("90194BF76823A70CA5EAB5BE82813954");
		testDeviceIds.add("40037AD10F78675DA335F4661ED57437");
		testDeviceIds.add("84527D647E42E350C0F4CF73CEBC3EB3");
		testDeviceIds.add("F9870080361AF674CD52804ED394775F");
		testDeviceIds.add("562643055973F429FD0217CC20C43390");
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		try {
			MobileAds.initialize(this, new AdsInitListener());
			AdTool.loadInterstitial(this);
			adViewLayout.post(new MainActivityTask(this, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the privacy-settings drawer item only when the consent library reports privacy options
	 * as REQUIRED, and hides it otherwise. Below API 21 consentManager is never assigned, so the
	 * exception is caught and the item keeps its menu default.
	 */
	public void updatePrivacyOptionsMenu() {
		try {
			MenuItem cmpPrivacyMenuItem = navigationView.getMenu().findItem(R.id.nav_cmp_privacy_settings);
			cmpPrivacyMenuItem.setVisible(consentManager.consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
			System.out.println(
					"---isPrivacyOptionsRequired " + (consentManager.consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Below API 23 there is no battery-optimization exemption, so it reports true and callers
	 * never prompt on those versions.
	 */
	public boolean isBatteryOptimizationIgnored() {
		if (Build.VERSION.SDK_INT >= 23) {
			PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
			boolean isIgnoring = pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());
			System.out.println("---isIgnoringBatteryOptimizations: " + isIgnoring);
			return isIgnoring;
		} else {
			return true;
		}
	}

	/**
	 * Builds a fresh banner sized to the full screen width in dp for the current orientation.
	 * Example: 1080 px at density 2.75 gives 392 dp. The container is emptied first so repeated
	 * calls, such as after a configuration change, leave only one banner. Any failure is logged
	 * and leaves the container as it stood.
	 */
	public void loadAdView() {
		try {
			adView = new AdManagerAdView(this);
			adView.setAdUnitId(getString(R.string.adViewUnitId));
			adView.setAdListener(new InterstitialAdListener(this));

			// Determine the screen width (less decorations) to use for the ad width.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;

			// Truncating to int rounds the dp width down, so the banner never asks for more than
			// the screen width.
			int adWidth = (int) (widthPixels / density);

			adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));

			// Remove the previous AdView.
			adViewLayout.removeAllViews();
			adViewLayout.addView(adView);

			AdManagerAdRequest adRequest = AdTool.buildAdRequest();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the themed sleep-timer dialog. OK, Cancel and Reset share one listener in mode 3 that
	 * holds the dialog. The eight preset buttons and the decrement and increment buttons share one
	 * mode 2 listener that holds the seek bar. The show listener gets the seek bar, Wi-Fi checkbox
	 * and Reset button so it can set their state when the dialog appears.
	 */
	public void showSleepTimerDialog() {
		int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
		Dialog dialog = new Dialog(this, themeResId);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setTitle(R.string.sleep_time_title);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.sleep_alarm, null, false);
		SeekBar sleepSeekBar = dialogView.findViewById(R.id.sleepSeekBar);
		TextView sleepTimeTextView = dialogView.findViewById(R.id.textview_sleep_time);
		CheckBox checkBox = dialogView.findViewById(R.id.checkBoxOffWiFi);
		checkBox.setOnCheckedChangeListener(new CheckBoxToggleListener(this, checkBox));
		sleepSeekBar.setOnSeekBarChangeListener(new SleepTimerSeekListener(this, sleepTimeTextView));
		Button btnOK = dialogView.findViewById(R.id.sleep_btn_ok);
		Button btnCancel = dialogView.findViewById(R.id.sleep_btn_cancel);
		Button btnReset = dialogView.findViewById(R.id.sleep_btn_reset);
		View.OnClickListener listener = new SleepTimerButtonListener(this, dialog, 3);
		btnOK.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		btnReset.setOnClickListener(listener);

		dialog.setContentView(dialogView);

		dialog.setOnShowListener(new SleepTimerDialogListener(this, sleepSeekBar, checkBox, btnReset));

		Button button;
		listener = new SleepTimerButtonListener(this, sleepSeekBar, 2);
		button = dialogView.findViewById(R.id.btn15);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn30);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn45);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn60);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn90);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn120);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn180);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btn240);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btnDecrement);
		button.setOnClickListener(listener);
		button = dialogView.findViewById(R.id.btnIncrement);
		button.setOnClickListener(listener);

		Window dialogWindow = dialog.getWindow();
		if (null != dialogWindow) {
			// Fixes the width at 350 dp before show(): at density 3 that is 1050 px.
			dialogWindow.getAttributes().width = (int) (350 * getResources().getDisplayMetrics().density);
		}
		dialog.show();
	}

	/**
	 * Queues a SyncFavoriteTask with no delay on the app's background scheduler, passing the
	 * current UiHandler. It needs onCreate to have set handlerRef; a collected handler skips the
	 * sync.
	 */
	public void updateFavoriteChannels() {
		Handler tmpHandler = (Handler) handlerRef.get();
		if (null != tmpHandler) {
			Runnable runnable = new SyncFavoriteTask(getApplicationContext(), tmpHandler);
			RadioApplication.scheduleBackground(runnable, 0L, "updateFavoriteChannelRunnableV2");
		}
	}

	/**
	 * Redraws the bottom player bar from the one-letter play state. A and H show the paused look
	 * with a play icon; B shows the buffering text and clears program, song and seek bar; C and S
	 * hide the bar and clear the bitrate; F and W show their own messages; T shows the channel
	 * name with the cannot-play text; P shows the playing text with a record start or stop icon.
	 * Any other letter falls to the connecting look. Views from onCreate must exist, so it is
	 * called from onStart onward.
	 */
	public void updatePlayState() {
		String playState = AppSettings.getPlayState(getApplicationContext());
		switch (playState) {
			case "A":
			case "H":
				stopButton.setEnabled(true);
				stopButton.setImageResource(R.drawable.mediastop);
				playStateView.setText(getPlayStateText());
				bottomLayout.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediaplay);
				pauseButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				bitrateView.setText(
						String.format(Locale.US, "bit:%dk", AppSettings.getBitrate(getApplicationContext())));
				break;

			case "B":
				stopButton.setEnabled(true);
				stopButton.setImageResource(R.drawable.mediastop);
				playStateView.setText(getResources().getString(R.string.play_buffereing));
				bottomLayout.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediapause);
				pauseButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				bitrateView.setText(
						String.format(Locale.US, "bit:%dk", AppSettings.getBitrate(getApplicationContext())));

				seekBarLayout.setVisibility(View.GONE);

				currentProgramView.setText("");
				currentProgramView.setVisibility(View.GONE);
				songNameView.setText("");
				songNameView.setVisibility(View.GONE);
				break;

			case "C":
			case "S":
				stopButton.setEnabled(false);
				playStateView.setText(R.string.play_connecting);
				playStateView.setText("");
				bottomLayout.setVisibility(View.GONE);
				stopButton.setImageResource(R.drawable.mediastopdisable);
				pauseButton.setVisibility(View.GONE);
				pauseButton.setImageResource(R.drawable.mediapausedisable);
				pauseButton.setEnabled(false);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				seekBarLayout.setVisibility(View.GONE);

				currentProgramView.setText("");
				currentProgramView.setVisibility(View.GONE);
				songNameView.setText("");
				songNameView.setVisibility(View.GONE);

				bitrateView.setText("");
				break;

			case "F":
				stopButton.setEnabled(true);
				playStateView.setText(R.string.network_unavailabl);
				bottomLayout.setVisibility(View.VISIBLE);
				stopButton.setImageResource(R.drawable.mediastop);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediaplay);
				pauseButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				bitrateView.setText("");
				break;

			case "T":
				stopButton.setEnabled(true);
				String value = AppSettings.getCurrentChannelInfo(getApplicationContext());
				// The channel name is everything before the first dash: "Example FM-42" gives
				// "Example FM", and a name that contains a dash is cut at it.
				String[] arr = value.split("-");
				String channelName = arr[0];
				playStateView.setText(String.format("%s:%s", channelName, getString(R.string.play_can_not)));
				bottomLayout.setVisibility(View.VISIBLE);
				stopButton.setImageResource(R.drawable.mediastop);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediaplay);
				pauseButton.setEnabled(true);
				pauseButton.setImageResource(R.drawable.mediaplay);
				recordButton.setImageResource(R.drawable.mediarecord_disable);
				if (AppSettings.isRecording(getApplicationContext())) {
					recordButton.setImageResource(R.drawable.mediarecord_stop);
				}
				bitrateView.setText("");
				break;

			case "P":
				stopButton.setEnabled(true);
				stopButton.setImageResource(R.drawable.mediastop);
				bottomLayout.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediapause);
				pauseButton.setEnabled(true);
				if (AppSettings.isRecording(getApplicationContext())) {
					recordButton.setImageResource(R.drawable.mediarecord_stop);
				} else {
					recordButton.setImageResource(R.drawable.mediarecord_start);
				}
				playStateView.setText(getPlayStateText());

				bitrateView.setText(
						String.format(Locale.US, "bit:%dk", AppSettings.getBitrate(getApplicationContext())));
				break;

			case "W":
				stopButton.setEnabled(true);
				playStateView.setText(R.string.only_wifi_hitmsg);
				bottomLayout.setVisibility(View.VISIBLE);
				stopButton.setImageResource(R.drawable.mediastop);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediaplay);
				pauseButton.setEnabled(true);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				bitrateView.setText("");
				break;

			default:
				stopButton.setEnabled(true);
				playStateView.setText(R.string.play_connecting);
				bottomLayout.setVisibility(View.VISIBLE);
				stopButton.setImageResource(R.drawable.mediastop);
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.mediapausedisable);
				pauseButton.setEnabled(false);
				recordButton.setImageResource(R.drawable.mediarecord_disable);

				seekBarLayout.setVisibility(View.GONE);

				currentProgramView.setText("");
				currentProgramView.setVisibility(View.GONE);
				songNameView.setText("");
				songNameView.setVisibility(View.GONE);

				bitrateView.setText("");
				break;
		}
		// Runs after the switch, so record state "R" forces the disabled record icon over whatever
		// the matched case set, including P's stop or start icon.
		if (AppSettings.getRecordState(getApplicationContext()).equals("R")) {
			recordButton.setImageResource(R.drawable.mediarecord_disable);
		}

		// Shows the stored reconnection count with a leading slash, for example 5 becomes "/5"; a
		// missing key shows "/0".
		String reconnectCount = String.format(
				Locale.US, "/%d",
				AppSettings.getPreferenceStore(getApplicationContext()).getInt("reconnectionCount", 0)
		);
		reconnectionCountView.setText(reconnectCount);
	}

	/**
	 * Writes every stored alarm to the picked document as one AES-encrypted UTF-8 string, keyed
	 * from a string resource, then reports success with the document path or failure in a dialog.
	 * Restore (request code 335) splits records on U+FF5C and fields on '|', reading eleven
	 * fields, so toBackupString must produce that layout. A null descriptor from
	 * openFileDescriptor ends in the failure dialog.
	 */
	public void backupAlarms(Uri uri) {
		try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
			 FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {
			ArrayList<AlarmData> list = AlarmDao.loadAlarms(this);
			StringBuilder sv = new StringBuilder();
			for (AlarmData alarm : list) {
				sv.append(alarm.toBackupString());
			}

			String password = getString(R.string.AESCrypt_key);
			String encryptedMsg = AESCrypt.encrypt(password, sv.toString());

			outputStream.write(encryptedMsg.getBytes(StandardCharsets.UTF_8));
			outputStream.close();
			pfd.close();

			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_info_app_m3);
			builder.setMessage(getString(R.string.alarm_backup_success) + "\r\n" + uri.getPath());
			builder.setNegativeButton(android.R.string.ok, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_info_app_m3);
			builder.setMessage(R.string.alarm_backup_fail);
			builder.setNegativeButton(android.R.string.ok, null);
			builder.show();
		}
	}

	/**
	 * Writes favorites as one AES-encrypted UTF-8 string in the order given by
	 * CollatorComparator(6), which is also the order restore assigns when it numbers the records.
	 * Restore reads the text with parseFavoriteChannels, so getBackupData must emit six comma
	 * fields per record separated by U+FF5C. The drawer handler refuses an empty list before the
	 * picker opens.
	 */
	public void backupFavorites(Uri uri) {
		try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
			 FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor())) {
			ArrayList<FavoriteChannel> list = FavoriteChannelStore.loadFavoritesSorted(this);
			Collections.sort(list, new CollatorComparator(6));
			StringBuilder sv = new StringBuilder();
			for (FavoriteChannel favoriteChannel : list) {
				sv.append(favoriteChannel.getBackupData());
			}

			System.out.println("---:" + sv);
			String password = getString(R.string.AESCrypt_key);
			String encryptedMsg = AESCrypt.encrypt(password, sv.toString());

			outputStream.write(encryptedMsg.getBytes(StandardCharsets.UTF_8));
			outputStream.close();
			pfd.close();

			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_info_app_m3);
			builder.setMessage(getString(R.string.backup_success) + "\r\n" + uri.getPath());
			builder.setNegativeButton(android.R.string.ok, backupOkListener);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_info_app_m3);
			builder.setMessage(R.string.backup_fail);
			builder.setNegativeButton(android.R.string.ok, null);
			builder.show();
		}
	}

	/**
	 * Because the masked configuration is what reaches super, resources for this activity on those
	 * API levels ignore the system night setting; onCreate still chooses the night theme from
	 * themeMode.
	 */
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Clear the night-mode bits on API 21 to 24
		if (sdkVersion >= 21 && sdkVersion < 25) {
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	/**
	 * Dispatches drawer menu items and closes the drawer afterwards. The two backup items return
	 * early without closing it when there is nothing to back up. Every path returns true.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();

		if (itemId == R.id.nav_sleep_timer) {
			showSleepTimerDialog();
		} else if (itemId == R.id.nav_alarm_play) {
			Intent k = new Intent();
			k.setClass(this, AlarmMainActivity.class);
			startActivity(k);
		} else if (itemId == R.id.nav_update_station) {
			// Asks StreamHelper to schedule its startup tasks in mode 1 with the current handler;
			// nothing happens if the handler has been collected.
			Handler tmpHandler = (Handler) handlerRef.get();
			if (null != tmpHandler) {
				StreamHelper streamHelper = new StreamHelper(getApplicationContext(), tmpHandler);
				streamHelper.scheduleStartupTasks(1);
			}
			System.out.println("-------nav_update_station");
		} else if (itemId == R.id.nav_station_suggestion) {
			try {
				// Prefills a mail draft: a mailto: SENDTO intent, a subject, a body template of
				// channel-name and stream fields, then device, Android and app version details and
				// whether the app is exempt from battery optimization. resolveActivity guards
				// against devices with no mail app; other failures, such as a missing package
				// info, are only logged.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:"));
				String[] emails = {"feedback@radio-app.example"};
				intent.putExtra(Intent.EXTRA_EMAIL, emails);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.station_suggestion));

				String deviceModel = Build.MODEL;
				String manufacturer = Build.MANUFACTURER;
				String androidVersion = Build.VERSION.RELEASE;
				int sdkVersion = Build.VERSION.SDK_INT;

				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String appName = getString(R.string.app_name);
				String appVersion = packageInfo.versionName;
				int versionCode = packageInfo.versionCode;
				boolean isIgnoring = isBatteryOptimizationIgnored();
				String batteryOptimiz = String.format(
						"%s %s", "APP", getString(R.string.battery_optimiz_menu));
				String isBatteryOptimiz = isIgnoring
						? getString(R.string.confirm_yes) : getString(R.string.confirm_no);

				String body = String.format(Locale.US,
						"%s%n%n" +
						"%s%n%n" +
						"%s%n%n%n%n%n" +
						"Device: %s %s%n" +
						"Android Version: %s(%d)%n" +
						"App Version: %s %s(%d)%n" +
						"%s: %s",
						getString(R.string.channel_name),
						getString(R.string.channel_mms),
						getString(R.string.station_suggestion_description),
						manufacturer,
						deviceModel,
						androidVersion,
						sdkVersion,
						appName,
						appVersion,
						versionCode,
						batteryOptimiz,
						isBatteryOptimiz
				);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (itemId == R.id.nav_shared_radio) {
			// Shares a text message that ends with the store web link built from a resource prefix
			// plus the package name, always through a chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
			String linkedStr = getResources().getString(R.string.share_linked);
			linkedStr += "\r\n\r\n";
			Uri uri = Uri.parse(getString(R.string.play_market_url) + getApplicationContext().getPackageName());
			linkedStr += uri.toString();
			intent.putExtra(Intent.EXTRA_TEXT, linkedStr);
			intent = Intent.createChooser(intent, getString(R.string.shared_radio_app_chooser));
			startActivity(intent);
		} else if (itemId == R.id.nav_thumbs_up) {
			// Tries the store app's content URI first and falls back to the web URL when no
			// activity can open it.
			Uri uri;
			String appPackageName = getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			try {
				uri = Uri.parse(getString(R.string.play_market_content) + appPackageName);
				marketIntent.setData(uri);
				startActivity(marketIntent);
			} catch (ActivityNotFoundException anfe) {
				uri = Uri.parse(getString(R.string.play_market_url) + appPackageName);
				marketIntent.setData(uri);
				startActivity(marketIntent);
			}
		} else if (itemId == R.id.nav_action_setting) {
			Intent k = new Intent(MainActivity.this, RadioSettingsActivity.class);
			startActivity(k);
		} else if (itemId == R.id.nav_backup_favorites) {
			// An empty favorites list shows a toast and returns without opening the picker or
			// closing the drawer. Otherwise the result comes back in onActivityResult as request
			// code 355.
			ArrayList<FavoriteChannel> list = FavoriteChannelStore.loadFavoritesSorted(this);
			if (list.size() == 0) {
				RadioApplication.showShortToast(this, getString(R.string.backup_without_data_hit));
				return true;
			}

			try {
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.backupFileName));
				startActivityForResult(intent, 355);
				RadioApplication.showLongToast(this, getString(R.string.google_drive_overwrite_hit));
			} catch (Exception e) {
				RadioApplication.showCenteredShortToast(this, e.getMessage());
				e.printStackTrace();
			}
		} else if (itemId == R.id.nav_restore_favorites) {
			try {
				// Opens any document; the result returns as request code 356, and a cancel shows
				// the sync hint toast there.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 356);
			} catch (Exception e) {
				RadioApplication.showCenteredShortToast(this, e.getMessage());
				e.printStackTrace();
			}
		} else if (itemId == R.id.nav_backup_alarms) {
			// Refuses to back up when the alarm list is null or empty; otherwise the picker result
			// returns as code 334.
			ArrayList<AlarmData> al = AlarmDao.loadAlarms(getApplicationContext());
			if (null == al || 0 == al.size()) {
				RadioApplication.showShortToast(this, getString(R.string.backup_without_data_hit));
				return true;
			}

			try {
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.backupAlarmFileName));
				startActivityForResult(intent, 334);
				RadioApplication.showLongToast(this, getString(R.string.google_drive_overwrite_hit));
			} catch (Exception e) {
				RadioApplication.showCenteredShortToast(this, e.getMessage());
				e.printStackTrace();
			}
		} else if (itemId == R.id.nav_restore_alarms) {
			try {
				// Opens any document; the result returns as request code 335.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 335);
			} catch (Exception e) {
				RadioApplication.showCenteredShortToast(this, e.getMessage());
				e.printStackTrace();
			}
		} else if (itemId == R.id.nav_about) {
			Intent k = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(k);
		} else if (itemId == R.id.nav_battery_optimiz) {
			showBatteryOptimizDialog();
		} else if (itemId == R.id.nav_country) {
			// Clears the channel list's clicked group and selected index before the country can
			// change. The stored selection must hold a comma followed by an integer, or parsing
			// throws here. Rows use listener code 0 and the confirm text sits on the negative
			// button with code 1; the positive button only dismisses.
			ChannelListAdapter.clickedGroup = -1;
			ChannelListAdapter.selectedIndex = -1;
			selectedCountryIndex = Integer.parseInt(
					AppSettings.getCountrySelection(getApplicationContext()).split(",")[1]);
			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, themeResId);
			alertDialog.setTitle(R.string.countrys_choices);
			alertDialog.setIcon(R.drawable.ic_download_grey_m3);
			alertDialog.setSingleChoiceItems(countryNames, selectedCountryIndex, new MainDialogClickListener(this, 0));
			alertDialog.setNegativeButton(R.string.sleep_confirm_ok, new MainDialogClickListener(this, 1));
			alertDialog.setPositiveButton(R.string.sleep_confirm_cancel, null);
			alertDialog.show();
			System.out.println("--------nav_country");
		} else if (itemId == R.id.nav_equalizer) {
			// From API 28 the dynamic-processing screen always opens. Below that, the player
			// variant opens only when the play state is P, H, A or M, and the plain equalizer
			// screen otherwise.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				startActivity(new Intent(this, DynamicProcessingPlayActivity.class));
			} else {
				String mode = AppSettings.getPlayState(getApplicationContext());
				if (mode.equals("P") || mode.equals("H") || mode.equals("A") || mode.equals("M")) {
					startActivity(new Intent(this, EqualizerPlayActivity.class));
				} else {
					startActivity(new Intent(this, EqualizerActivity.class));
				}
			}
		} else if (itemId == R.id.nav_cmp_privacy_settings) {
			// Shows the consent library's privacy options form; dismissal goes to
			// ConsentFormDismissListener in mode 0.
			UserMessagingPlatform.showPrivacyOptionsForm(
					this,
					new ConsentFormDismissListener(0, this));
		}
		drawerLayout.closeDrawers();
		return true;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		System.out.println("Fragment Position:" + tab.getPosition());
		// Only the position is kept; it is read later by onDestroy.
		selectedTabPosition = tab.getPosition();
		System.out.println("TabPos: " + selectedTabPosition);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * Handles the four document-picker results. A non-OK result shows a hint toast only for the
	 * two restore codes and returns. Codes 334 and 355 take persistable read and write permission
	 * on the picked document, then write alarms or favorites. Codes 335 and 356 read the whole
	 * document, decrypt it and import it; any exception shows a failure dialog with its message,
	 * and other Throwables are only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		if (resultCode != RESULT_OK) {
			if (requestCode == 335 || requestCode == 356) {
				RadioApplication.showLongToast(this, getString(R.string.google_drive_sync_hit));
			}
			return;
		}
		if (requestCode == 334) {
			try {
				Uri uri = resultData.getData();
				if (null != uri) {
					getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					backupAlarms(uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 335) {
			try {
				// A null URI or descriptor is turned into FileNotFoundException so it reaches the
				// same failure dialog as any other read error.
				Uri uri = resultData.getData();
				if (uri == null) {
					throw new FileNotFoundException();
				}

				ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null || pfd.getFileDescriptor() == null) {
					throw new FileNotFoundException();
				}

				FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
				// Reads in 2048-byte chunks until end of stream, so documents of any size are
				// collected whole before decoding.
				byte[] buffer = new byte[2048];
				int bytesRead;
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				while ((bytesRead = fis.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				output.close();
				fis.close();
				pfd.close();
				String decrpt = output.toString("UTF-8");
				String password = getString(R.string.AESCrypt_key);
				String backupAlarmData = AESCrypt.decrypt(password, decrpt);

				// Alarm records are split on U+FF5C. Each one is written immediately, so alarms
				// stored before a bad record stay stored when a later record fails.
				String[] arr = backupAlarmData.split("\uff5c");
				ArrayList<FavoriteChannel> channelLinkList = new ArrayList<>();
				for (String alarm : arr) {
					// split takes a regular expression, so the bar is escaped; a bare "|" would
					// match the empty string and split between every character.
					String[] al = alarm.split("\\|");
					AlarmData tmp = new AlarmData();
					// Eleven fields in fixed order: id, hour, minute, weekdays, station id, on
					// state, Wi-Fi, recorder, play time, volume and creation time. A non-numeric
					// id or creation time throws NumberFormatException.
					tmp.id = Integer.parseInt(al[0]);
					tmp.hour = al[1];
					tmp.minute = al[2];
					tmp.weekDays = al[3];
					tmp.stationId = al[4];
					tmp.stateOn = al[5];
					tmp.wifiOn = al[6];
					tmp.recorderOn = al[7];
					tmp.playTime = al[8];
					tmp.volume = al[9];
					tmp.createDate = Long.parseLong(al[10]);

					// Upsert by id: a new id inserts and an existing id overwrites that alarm, so
					// restoring the same file twice adds no duplicates.
					if (null == AlarmDao.findAlarm(getApplicationContext(), tmp.id)) {
						AlarmDao.insertAlarm(getApplicationContext(), tmp);
					} else {
						AlarmDao.updateAlarm(getApplicationContext(), tmp);
					}
					// One channel object per alarm's station field, duplicates included, handed to
					// the background UpdateAlarmFavoriteChannelTask after every alarm is stored.
					channelLinkList.add(FavoriteChannel.getChannelObj(al[4]));
				}
				Runnable runnable = new UpdateAlarmFavoriteChannelTask(getApplicationContext(), channelLinkList);
				RadioApplication.scheduleBackground(runnable, 0L, "updateAlarmFavoriteChannelRunnable");

				int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.ic_info_app_m3);
				builder.setMessage(R.string.alarm_restore_success);
				builder.setNegativeButton(android.R.string.ok, new MainDialogClickListener(this, 2));
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
				int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.ic_info_app_m3);
				builder.setMessage(getString(R.string.alarm_restore_fail) + "\r\n" + e.getMessage());
				builder.setNegativeButton(android.R.string.ok, null);
				builder.show();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (requestCode == 355) {
			try {
				Uri uri = resultData.getData();
				if (null != uri) {
					getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					backupFavorites(uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 356) {
			System.out.println("----restore favorite");
			try {
				Uri uri = resultData.getData();
				if (uri == null) {
					throw new FileNotFoundException();
				}

				ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null || pfd.getFileDescriptor() == null) {
					throw new FileNotFoundException();
				}

				FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
				byte[] buffer = new byte[2048];
				int bytesRead;
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				while ((bytesRead = fis.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
				output.close();
				fis.close();
				pfd.close();
				String decrpt = output.toString("UTF-8");
				String password = getString(R.string.AESCrypt_key);
				decrpt = AESCrypt.decrypt(password, decrpt);
				// Favorite inserts share one transaction, and the index gives each record its
				// 1-based position in file order. endTransaction commits only when
				// setTransactionSuccessful has run; otherwise the batch is rolled back.
				ArrayList<FavoriteChannel> data = parseFavoriteChannels(decrpt);

				SQLiteDatabase db = DatabaseAccess.openWritableDatabase(getApplicationContext());
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					int index = 0;
					for (FavoriteChannel model : data) {
						index++;
						FavoriteChannelStore.insertFavoriteWithConflict(db, values, model, index);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db.isOpen()) {
						db.endTransaction();
						db.close();
					}
				}

				// Starts the favorite sync and redraws the favorites tab before the success dialog
				// appears.
				updateFavoriteChannels();
				refreshFavoriteList();
				int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.ic_info_app_m3);
				builder.setMessage(R.string.restore_success);
				builder.setNegativeButton(android.R.string.ok, restoreOkListener);
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
				int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.ic_info_app_m3);
				builder.setMessage(getString(R.string.restore_fail) + "\r\n" + e.getMessage());
				builder.setNegativeButton(android.R.string.ok, restoreOkListener);
				builder.show();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Passes the new configuration to the drawer toggle, then posts MainActivityTask mode 0 on the
	 * ad container so it runs after relayout. Errors here, such as views not built yet, are
	 * ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			drawerToggle.onConfigurationChanged(newConfig);
			adViewLayout.post(new MainActivityTask(this, 0));
		} catch (Exception ignored) {
		}
		System.out.println("onConfigurationChanged");
	}

	/**
	 * Builds the screen in a fixed order: theme before super.onCreate and setContentView so the
	 * chosen style applies, then drawer, toolbar, tabs and player bar, then consent and ads, then
	 * the handler and messenger. themeMode 1 selects the night theme and any other value the day
	 * theme. A ConcurrentModificationException thrown from super.onCreate is caught so creation
	 * continues.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			int themeMode = AppSettings.getThemeMode(this);
			if (themeMode != 1) {
				setTheme(R.style.AppThemeNoActionBar);
			} else {
				setTheme(R.style.AppThemeNoActionBarNight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			androidx.activity.EdgeToEdge.enable(this);
			super.onCreate(savedInstanceState);
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_main);
		FirebaseAnalytics.getInstance(this);

		try {
			WelcomeActivity.updateUserData(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Records lifecycle event 10; the other callbacks record 20 to 70.
		AppSettings.recordLifecycleEvent(getApplicationContext(), 10);

		drawerLayout = findViewById(R.id.drawerLayout);
		navigationView = findViewById(R.id.shitstuff);
		navigationView.setNavigationItemSelectedListener(this);

		try {
			// The battery-optimization menu item is only made visible here when the app is not
			// exempt; it is never hidden here.
			Menu menu = navigationView.getMenu();
			MenuItem navItemBatteryOptimiz = menu.findItem(R.id.nav_battery_optimiz);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isIgnoring = isBatteryOptimizationIgnored();
				if (!isIgnoring) {
					navItemBatteryOptimiz.setVisible(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MaterialToolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		drawerToggle = new DrawerToggleHelper(this, this, drawerLayout, toolbar);
		drawerLayout.addDrawerListener(drawerToggle);

		bitrateView = findViewById(R.id.textBirtrate);
		reconnectionCountView = findViewById(R.id.textReconnectionCount);

		// Titles are added in the same order as the fragments below, so tab labels match pager
		// positions 0, 1 and 2.
		ArrayList<String> tabTitles = new ArrayList<>();
		tabTitles.add(getString(R.string.all_Channels));
		tabTitles.add(getString(R.string.favorites_title));
		tabTitles.add(getString(R.string.activity_main_recorder_title));

		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.addOnTabSelectedListener(this);

		ViewPager vPager = findViewById(R.id.mainPager);
		pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), new ArrayList<>(java.util.Arrays.asList(new ChannelFragment(), new FavoriteChannelFragment(), new RecorderFragment())));
		pagerAdapter.titles = tabTitles;
		vPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(vPager);
		TabLayout.TabLayoutOnPageChangeListener listener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
		vPager.addOnPageChangeListener(listener);
		vPager.setPageMarginDrawable(android.R.drawable.divider_horizontal_bright);
		vPager.setPageMargin(4);

		PreferenceStore preferenceStore = AppSettings.getPreferenceStore(getApplicationContext());
		// Reopens the favorites tab when onDestroy stored that it was the last tab shown.
		boolean value = preferenceStore.getBoolean("favoriteChannels", false);
		if (value) {
			vPager.setCurrentItem(1);
		}

		countryNames = getResources().getStringArray(R.array.countrysName);
		countryCodes = getResources().getStringArray(R.array.countrysCode);

		playStateView = findViewById(R.id.textview_playstate);
		currentProgramView = findViewById(R.id.textview_currentProgram);
		// Program text taps go to click mode 2 and long presses copy the text. Stop and pause
		// share mode 0 and record uses mode 1.
		currentProgramView.setOnClickListener(new MainActivityClickListener(this, 2, 0));
		currentProgramView.setOnLongClickListener(new CopyTextLongClickListener(this));
		songNameView = findViewById(R.id.textSongName);
		playerSeekBar = findViewById(R.id.seekBarPlayer);
		seekBarTimeView = findViewById(R.id.textSeekBarTime);
		seekBarLayout = findViewById(R.id.seekBarLayout);
		bottomLayout = findViewById(R.id.bottomLayout);
		playerSeekBar.setOnSeekBarChangeListener(new MultiSeekBarListener(this, 2));

		waitLayout = findViewById(R.id.layoutoutWait);
		MainActivityClickListener clickListener = new MainActivityClickListener(this, 0, 0);
		stopButton = findViewById(R.id.buttonStop);
		stopButton.setOnClickListener(clickListener);
		pauseButton = findViewById(R.id.buttonPause);
		pauseButton.setOnClickListener(clickListener);
		recordButton = findViewById(R.id.buttonRecord);
		recordButton.setOnClickListener(new MainActivityClickListener(this, 1, 0));

		System.out.println("---Google Mobile Ads SDK Vesrion: " + MobileAds.getVersion());

		adViewLayout = findViewById(R.id.adviewLayout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Context context = getApplicationContext();
			// From API 21 one ConsentStatus is created lazily with the application context and
			// shared through its static instance. The consent info update runs asynchronously with
			// a callback and error handlers 24 and 25. Ads start here only if consent is already
			// present; below API 21 they start without a consent check.
			if (ConsentStatus.instance == null) {
				ConsentStatus.instance = new ConsentStatus(context);
			}
			consentManager = ConsentStatus.instance;
			FormErrorHandler errorListener = new FormErrorHandler(24, this);
			ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this).build();
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
					.setConsentDebugSettings(debugSettings)
					.build();
			consentManager.consentInfo.requestConsentInfoUpdate(
					this, params, new ConsentInfoCallback(consentManager, this, errorListener),
					new FormErrorHandler(25, errorListener));
			System.out.println("---canRequestAds: " + consentManager.consentInfo.canRequestAds());
			try {
				if (consentManager.hasConsent()) {
					initMobileAds();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			initMobileAds();
		}

		// Created after ad setup; a new handler replaces handlerRef on each onCreate, and
		// replyMessenger wraps the same handler.
		handler = new UiHandler(this);
		handlerRef = new WeakReference<>(handler);
		replyMessenger = new Messenger((Handler) handlerRef.get());

		// From API 31, if any alarm is enabled but the exact-alarm permission is missing, every
		// scheduled alarm in the category list is cancelled and each enabled alarm is marked
		// "false" in the store, so none stay enabled without the permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			ArrayList<AlarmData> al = AlarmDao.loadEnabledAlarms(getApplicationContext());
			if (null == al || al.isEmpty()) {
				System.out.println("----no enabled alarm");
			} else {
				System.out.println("----have enabled alarm");
				boolean hasAlarmAndReminderPermission = RadioApplication.checkExactAlarmPermission(
						this, getString(R.string.alarmAndReminderRequestAgainMessage), false, true);
				if (!hasAlarmAndReminderPermission) {
					String[] category = getApplication().getResources().getStringArray(R.array.alarmCategory);
					AlarmSettingActivity.cancelAlarms(getApplicationContext(), category);

					Context context = getApplicationContext();
					ArrayList<AlarmData> list = AlarmDao.loadEnabledAlarms(context);
					if (null != list && 0 != list.size()) {
						for (AlarmData alarm : list) {
							AlarmDao.updateAlarmEnabled(alarm.id, context, "false");
							System.out.println("disable already alarm:" + alarm);
						}
					}
				}
			}
		}

		updatePrivacyOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		menu.findItem(R.id.menu_item_close);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Destroys the banner before super, then stores whether the favorites tab was last shown:
	 * position 1 stores true, 0 and 2 store false and any other value leaves the stored flag
	 * unchanged.
	 */
	@Override
	public void onDestroy() {
		try {
			if (null != adView) {
				adView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		switch (selectedTabPosition) {
			case 0:
				AppSettings.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", false);
				break;

			case 1:
				AppSettings.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", true);
				break;

			case 2:
				AppSettings.getPreferenceStore(getApplicationContext()).putBoolean("favoriteChannels", false);
				break;
		}
		try {
			AppSettings.recordLifecycleEvent(getApplicationContext(), 60);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("MainActivity Destroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the drawer open only closes the drawer; any other key, or back with the drawer
		// closed, goes to super.
		if (keyCode != KeyEvent.KEYCODE_BACK || !drawerLayout.isOpen()) {
			return super.onKeyDown(keyCode, event);
		}

		drawerLayout.close();
		return false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.printf("%s>> onLowMemory%n", MainActivity.this.getClass().getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home icon first; when it consumes the item nothing else
		// runs.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		int itemId = item.getItemId();

		if (itemId == R.id.menu_item_search) {
			Intent k = new Intent(MainActivity.this, GlobalSearchActivity.class);
			startActivity(k);
		} else if (itemId == R.id.menu_itme_volume) {
			try {
				// ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel for the music stream
				// without changing the level.
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME,
						AudioManager.FLAG_SHOW_UI
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
			drawerLayout.close();
		} else if (itemId == android.R.id.home) {
			System.out.println("---trigger hom");
		} else if (itemId == R.id.menu_item_close) {
			int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_exit_to_app_grey_m3);
			builder.setMessage(R.string.quit_confirm_msg);
			builder.setNegativeButton(android.R.string.ok, new MainDialogClickListener(this, 3));
			builder.setNeutralButton(android.R.string.cancel, null);

			String value = AppSettings.getPlayState(this);
			if (value.equals("P")) {
				builder.show();
			} else {
				NetworkChangeReceiver.cancelRadioService(getApplicationContext());
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The banner is paused before super.onPause; lifecycle event 40 follows.
		if (null != adView) {
			adView.pause();
		}
		super.onPause();
		AppSettings.recordLifecycleEvent(getApplicationContext(), 40);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		AppSettings.recordLifecycleEvent(getApplicationContext(), 70);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Sends 299 when the play state is H, 300 when it is T and 303 for any other state.
		Handler tmpHandler = (Handler) handlerRef.get();
		if (null != tmpHandler) {
			String value = AppSettings.getPlayState(getApplicationContext());
			if (value.equals("H")) {
				tmpHandler.sendEmptyMessage(299);
			} else if (value.equals("T")) {
				tmpHandler.sendEmptyMessage(300);
			} else {
				tmpHandler.sendEmptyMessage(303);
			}
		}
		System.out.println("onRestoreInstanceState");
	}

	/**
	 * Resume work in order: resume the banner, record event 30, honour skipNextResume, then either
	 * forward the pending 8006 or schedule the first program sync. Next comes one auto-replay
	 * attempt, the 2000 message and the one-time version check, then state messages, then the
	 * power-save alert or the battery hint, and last the sleep timer if the intent asked for it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (null != adView) {
				adView.resume();
			}
		} catch (Exception ignored) {
		}
		AppSettings.recordLifecycleEvent(getApplicationContext(), 30);

		if (skipNextResume) {
			skipNextResume = false;
			return;
		}

		if (restartMessagePending) {
			restartMessagePending = false;
			sendHandlerMessage(8006);
		} else if (!channelRequestSent) {
			Handler tmpHandler = (Handler) handlerRef.get();
			if (null != tmpHandler) {
				Runnable runnable = new ProgramSyncTask(this, tmpHandler, 0);
				RadioApplication.scheduleBackground(runnable, 0L, "ClientMessageRunnable");
				channelRequestSent = true;
			}
		}

		String playState = AppSettings.getPlayState(getApplicationContext());
		// Auto-replay needs the autoReplayChannel preference and a C or S play state, and is tried
		// only on the first resume of this instance.
		if (autoReplayPending) {
			Context context = getApplicationContext();
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoReplayChannel", false)
					&& (playState.equals("C") || playState.equals("S"))) {
				NetworkChangeReceiver.startRadioPlayDefault(getApplicationContext());
			}
		}
		autoReplayPending = false;

		Handler tmpHandler = (Handler) handlerRef.get();
		if (null != tmpHandler) {
			tmpHandler.sendEmptyMessage(2000);
			try {
				if (!channelVersionChecked) {
					channelVersionChecked = true;
					Runnable runnable = new ProgramSyncTask(getApplicationContext(), tmpHandler, 1);
					RadioApplication.scheduleBackground(runnable, 0L, "checkChannelVersionRunnable");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			tmpHandler = (Handler) handlerRef.get();
			if (null != tmpHandler) {
				String value = AppSettings.getPlayState(getApplicationContext());
				// P sends 306 then 7000 in that order, A sends 304 and H sends 299; other states
				// send nothing here.
				if (value.equals("P")) {
					tmpHandler.sendEmptyMessage(306);
					tmpHandler.sendEmptyMessage(7000);
				} else if (value.equals("A")) {
					tmpHandler.sendEmptyMessage(304);
				} else if (value.equals("H")) {
					tmpHandler.sendEmptyMessage(299);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PreferenceStore preferenceStore = AppSettings.getPreferenceStore(getApplicationContext());
			// The power-save alert is shown while the powerSaveAlert preference is true (the
			// default) and the device is in power-save mode. It cannot be cancelled and offers
			// listener codes 4 and 5.
			boolean isConfirmed = preferenceStore.getBoolean("powerSaveAlert", true);
			if (isConfirmed) {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				boolean powerSaveMode = powerManager.isPowerSaveMode();
				if (powerSaveMode) {
					int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
					AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
					builder.setTitle(R.string.app_name);
					builder.setIcon(R.mipmap.ic_launcher);
					builder.setMessage(getString(R.string.power_saving_mode));
					builder.setNegativeButton(R.string.confirm_ok, new MainDialogClickListener(this, 4));
					builder.setPositiveButton(R.string.never_title, new MainDialogClickListener(this, 5));
					builder.setCancelable(false);
					builder.show();
					batteryOptimizCheckPending = false;
				}
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (batteryOptimizCheckPending) {
				Context context = getApplicationContext();
				PreferenceStore preferenceStore = AppSettings.getPreferenceStore(context);
				// A stored counter caps the battery hint at three offers across launches: stored
				// counts 0, 1 and 2 become 1, 2 and 3 with a dialog, and from 3 on nothing
				// happens. The counter rises even when showBatteryOptimizDialog then finds the app
				// exempt and shows nothing.
				int count = preferenceStore.getInt("batteryOptimizHitCount", 0);
				if (count < 3) {
					preferenceStore = AppSettings.getPreferenceStore(context);
					preferenceStore.putInt("batteryOptimizHitCount", ++count);
					batteryOptimizCheckPending = false;
					showBatteryOptimizDialog();
				}
			}
		}

		try {
			Intent intent = getIntent();
			// The alarmClockShow extra is read from getIntent() on each resume that gets this far,
			// so it opens the sleep-timer dialog every such time while the intent carries it.
			boolean alarmClockShow = intent.getBooleanExtra("alarmClockShow", false);
			if (alarmClockShow) {
				showSleepTimerDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			AppSettings.recordLifecycleEvent(getApplicationContext(), 20);
			try {
				// An explicit component with the app's own package; BIND_AUTO_CREATE starts the
				// service if it is not running.
				Intent bindIntent = new Intent(this, RadioService.class);
				bindIntent.setPackage(getApplication().getPackageName());
				bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs right after the bind request. Binding completes asynchronously, so the bar is
			// drawn from stored settings, not from the service.
			updatePlayState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Message 9990 carries replyMessenger as replyTo and is sent before unbinding; a send
			// failure is logged and the unbind still happens.
			if (serviceBound) {
				if (null != serviceMessenger) {
					try {
						Message message = Message.obtain(null, 9990);
						message.replyTo = replyMessenger;
						serviceMessenger.send(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				unbindService(serviceConnection);
				serviceBound = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppSettings.recordLifecycleEvent(getApplicationContext(), 50);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		System.out.printf(Locale.US, "2.%s>> onTrimMemory, level>> %d%n", this.getClass().getName(), level);

		// Only TRIM_MEMORY_COMPLETE trims the database cache; lower levels are just logged.
		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			DatabaseAccess.trimCache(getApplicationContext());
		}
	}

	/**
	 * From API 23, shows a non-cancelable dialog only when the app is not exempt from battery
	 * optimization, with buttons for listener codes 6, 7 and 8.
	 */
	public void showBatteryOptimizDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				boolean isIgnoring = isBatteryOptimizationIgnored();
				if (!isIgnoring) {
					int themeResId = ThemeUtil.getThemeResId(getApplicationContext());
					AlertDialog.Builder builder = new AlertDialog.Builder(this, themeResId);
					builder.setCancelable(false);
					builder.setTitle(R.string.app_name);
					builder.setIcon(R.mipmap.ic_launcher);
					String string = getString(R.string.battery_optimiz_hint);
					builder.setMessage(string);
					builder.setNegativeButton(getString(R.string.go_appinfo_setting), new MainDialogClickListener(this, 6));
					builder.setPositiveButton(getString(R.string.next_time_title), new MainDialogClickListener(this, 7));
					builder.setNeutralButton(getString(R.string.watch_video_title), new MainDialogClickListener(this, 8));
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the channel adapter, notifies its views and passes modified on to the fragment's own
	 * refresh. A fragment or adapter not created yet is logged and skipped.
	 */
	public void refreshChannelList(boolean modified) {
		try {
			ChannelFragment channelFragment = (ChannelFragment) pagerAdapter.getFragmentAt(0);
			if (null != channelFragment) {
				System.out.println("ChannelFragment from MainActivity");
				ChannelListAdapter channelAdapter = channelFragment.channelAdapter;
				if (null != channelAdapter) {
					channelAdapter.reloadChannels();
					channelAdapter.notifyDataSetChanged();
					channelFragment.refreshChannelList(modified);
				} else {
					System.out.println("----channelExpandableListViewAdapter is null");
				}
			} else {
				System.out.println("ChannelFragment is not initialized");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads and redraws the favorites adapter at pager position 1; it is skipped when the
	 * fragment or adapter does not exist yet.
	 */
	public void refreshFavoriteList() {
		try {
			FavoriteChannelFragment favoriteFragment = (FavoriteChannelFragment) pagerAdapter.getFragmentAt(1);
			if (null != favoriteFragment) {
				System.out.println("DrapFavoriteChannelFragment from MainActivity");
				FavoriteChannelAdapter favoriteAdapter = favoriteFragment.favoriteAdapter;
				if (null != favoriteAdapter) {
					favoriteAdapter.refreshFavoriteDataItems();
					favoriteAdapter.notifyDataSetChanged();
				} else {
					System.out.println("------drapFavoriteChannelAdapter is null");
				}
			} else {
				System.out.println("DrapFavoriteChannelFragment is not initialized");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the recording list at pager position 2 and redraws it, or logs and skips it when
	 * nothing is built yet.
	 */
	public void refreshRecorderList() {
		try {
			RecorderFragment recorderFragment = (RecorderFragment) pagerAdapter.getFragmentAt(2);
			if (null != recorderFragment) {
				System.out.println("RecorderFragment from MainActivity");
				RecorderListAdapter recorderAdapter = recorderFragment.recorderAdapter;
				if (null != recorderAdapter) {
					recorderAdapter.loadRecordings();
					recorderAdapter.notifyDataSetChanged();
				} else {
					System.out.println("------drapFavoriteChannelAdapter is null");
				}
			} else {
				System.out.println("communicateToRecorderFragment is not initialized");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the player-bar label from a state prefix and the channel name before the first dash,
	 * with no separator between them. P, in either case, gives the playing prefix, or the
	 * recording prefix while recording. A or H gives the pause prefix. Any other state, or any
	 * exception, gives "".
	 */
	public String getPlayStateText() {
		String fmt = "";
		try {
			Resources resources = getResources();
			String value = AppSettings.getCurrentChannelInfo(this);
			String[] arr = value.split("-");
			String channelName = arr[0];
			String playState = AppSettings.getPlayState(getApplicationContext());
			if (playState.equalsIgnoreCase("P")) {
				fmt = String.format("%s%s", resources.getString(R.string.play_current),
				                    channelName);
				if (AppSettings.isRecording(this)) {
					fmt = String.format("%s%s", resources.getString(R.string.recording_current),
					                    channelName);
				}
			} else if (playState.equalsIgnoreCase("A") || playState.equalsIgnoreCase("H")) {
				fmt = String.format("%s%s", resources.getString(R.string.play_pause),
				                    channelName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fmt;
	}

	@Override
	public void onSessionStarted() {
	}

	@Override
	public void onSessionEnded() {
	}

	@Override
	public AssetManager getAssets() {
		// Returns the AssetManager of this activity's own Resources, so asset lookups follow the
		// same configuration as resource lookups.
		return getResources().getAssets();
	}
}
