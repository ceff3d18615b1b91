/*
 * Shows a what's-new page after an app update and moves an alarm stored under older single-value
 * preference keys into the alarm database. onCreate sets up the WebView. While the stored
 * "firstTimeRun" number is below the first_run_version resource, it reads those keys through
 * loadOldAlarmData, inserts one AlarmData and reschedules alarms. onResume sends a package-local
 * broadcast every time and, below Android 8.0, loads the news text as HTML. "firstTimeRun" is
 * written only when the user leaves through the back key or the home button, both of which then
 * open MainActivity.
 */
package tw.com.privaza.chineseradio;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;


import app.audio.effects.RadioWebViewClient;
import app.audio.effects.ThemeUtil;
import app.audio.effects.AlarmData;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;

import database.AlarmDao;

import storage.PreferenceStore;

import util.AppSettings;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class UpgradeActivity extends ActivityHost {

	public WebView webView = null;
    public LinearLayout rootLayout = null;

    
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
    	// On API 21 to 24 the night bits of uiMode are cleared before the configuration is
    	// applied. A night-mode configuration therefore reaches super as UI_MODE_NIGHT_UNDEFINED;
    	// other versions pass it through unchanged.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
    		overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
    	}
    	super.applyOverrideConfiguration(overrideConfiguration);
    }
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		
        /*设置主题*/
		ThemeUtil.applyActivityTheme(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_upgrade);

		/*设置actionbar*/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);
        
        rootLayout = (LinearLayout) this.findViewById(R.id.rootLayout);
        webView = (WebView) this.findViewById(R.id.webviewUpgrade);

		WebSettings settings = webView.getSettings();        
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an https page load some http resources instead of blocking
			// all of them.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setDisplayZoomControls(true);

		//支持缩放，默认为true。是下面那个的前提。
		settings.setBuiltInZoomControls(true);

		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8"); //设置编码格式

		settings.setAllowContentAccess(true);
		webView.setWebViewClient(new RadioWebViewClient(this));

        //读取设置
        PreferenceStore settings2  = AppSettings.getPreferenceStore(getApplicationContext());
        int lastRunVersion = 0;
        //读取存储的版本信息
        try {
            // A failed read leaves 0, which is below any positive first_run_version and so leads
            // into the migration.
            lastRunVersion = settings2.getInt("firstTimeRun", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //检查是否为新版本并且迁移闹钟
        if(lastRunVersion < this.getResources().getInteger(R.integer.first_run_version)) {
            //Upgrade alarm data
            Context context = getApplicationContext();
            
            // Migration runs on each onCreate until onKeyDown or onOptionsItemSelected saves the
            // version. Each run that finds a stored hour calls AlarmDao.insert.
            String[] alarmString = loadOldAlarmData(context);
            // A missing or empty hour means there is no old alarm, so nothing is inserted. The
            // other fields keep loadOldAlarmData's defaults when their keys are absent.
            if(alarmString[0] != null && !alarmString[0].isEmpty()) {
            	long timestamp = System.currentTimeMillis();
            	AlarmData alarm = new AlarmData();
            	alarm.hour = alarmString[0];
            	alarm.minute = alarmString[1];
            	alarm.weekDays = alarmString[2];
            	alarm.stationId = alarmString[3];
            	alarm.stateOn = alarmString[4];
            	alarm.wifiOn = alarmString[5];
            	alarm.recorderOn = alarmString[6];
            	alarm.playTime = alarmString[7];
            	alarm.volume = alarmString[8];
            	// createDate is the migration time in milliseconds.
            	alarm.createDate = timestamp;
            	AlarmDao.insert(getApplicationContext(), alarm);
            	String[] alarmCategoryNames = getResources().getStringArray(R.array.alarmCategory);
                // Calls AlarmSettingActivity.rescheduleAlarms with the alarmCategory names right
                // after the insert.
                AlarmSettingActivity.rescheduleAlarms(getApplicationContext(), alarmCategoryNames);
            }
        }
        
	}

	public void btnClick(View v) {
		// 打开本应用的详情设置页面
    	if(v.getId() == R.id.btnGoSetting) {
            // Opens the system app-details settings screen for this package when the clicked view
            // is btnGoSetting; other views do nothing.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
    	}

    }
    
    private void reactivateAlarms() {
		try {
            Intent i = new Intent();
            // Setting the package limits the broadcast to receivers in this app that listen for
            // the custom_boot_receiver_action action. Failures are only printed.
            i.setPackage(this.getPackageName());
            i.setAction(this.getString(R.string.custom_boot_receiver_action));
            this.sendBroadcast(i);
            System.out.println("---Version Upgrade resetting Alarm to active");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    private String[] loadOldAlarmData(Context context) {
    	// Defaults per slot: hour, minute, weekdays and station are empty, the three switches are
    	// "false", play time is "0" and volume is "-1". The index order matches the AlarmData
    	// fields filled in onCreate.
    	String[] alarmString = {"", "", "", "", "false", "false", "false", "0", "-1"};
    	
    	PreferenceStore settings  = AppSettings.getPreferenceStore(context);
    	// Each key is read in its own try, so a missing key (ItemNotFoundException) leaves only
    	// its own slot at the default.
    	try {
        	String oldAlarmHour = settings.getString("alarmHour");
        	alarmString[0] = oldAlarmHour;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldAlarmMinute = settings.getString("alarmMinute");
        	alarmString[1] = oldAlarmMinute;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldAlarmWeek = settings.getString("alarmWeek");
        	alarmString[2] = oldAlarmWeek;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldAlarmChannel = settings.getString("alarmChannelID");
        	alarmString[3] = oldAlarmChannel;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String state = settings.getString("ararmState");
        	alarmString[4] = state;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldAutoWifi = settings.getString("autoWiFiEnabled");
        	alarmString[5] = oldAutoWifi;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldAutoRecord = settings.getString("autoRecorderEnabled");
        	alarmString[6] = oldAutoRecord;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldStopTime = settings.getString("stopTime");
        	alarmString[7] = oldStopTime;
        } catch (ItemNotFoundException e) {
        }
    	try {
        	String oldVolume = settings.getString("alarmVolume");
        	alarmString[8] = oldVolume;
        } catch (ItemNotFoundException e) {
        }

    	return alarmString;
    }

	@Override
	public final void onResume() {
		// reactivateAlarms runs on every resume, not only after an upgrade.
		super.onResume();

		// 发送广播，重新激活闹钟
		reactivateAlarms();

		//加载首次启动时升级新闻
        try {
            // Android 8.0 及以上不加载升级新闻
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On Android 8.0 and newer this exception jumps straight to the catch, so no news
				// is loaded and the WebView keeps its empty content.
				throw new NullPointerException();
			}

            // Each numbered prefix from "1. " to "9. " becomes an <li> tag; for example, "1.
            // Faster 2. Fixes" turns into "<li>Faster <li>Fixes".
            String news = this.getString(R.string.update_news_descript);
            news = news.replace("1. ", "<li>");
            news = news.replace("2. ", "<li>");
            news = news.replace("3. ", "<li>");
            news = news.replace("4. ", "<li>");
            news = news.replace("5. ", "<li>");
            news = news.replace("6. ", "<li>");
            news = news.replace("7. ", "<li>");
            news = news.replace("8. ", "<li>");
            news = news.replace("9. ", "<li>");

			webView.loadDataWithBaseURL(null, news, "text/html", "utf-8", null);

		} catch (Exception ex) {
        	ex.printStackTrace();
		}
	}

	@Override  
	public final boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Saves the current first_run_version so onCreate skips migration next time, opens
	    // MainActivity and finishes. super.onKeyDown still runs afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK ){
	    	//修改版本记录值
            Context context = getApplicationContext();
            int firstTimeValue = this.getResources().getInteger(R.integer.first_run_version);

            PreferenceStore settings  = AppSettings.getPreferenceStore(context);
            try {
                settings.putInt("firstTimeRun", firstTimeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //返回
            Intent intent = new Intent(UpgradeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
	    }
	    
	    return super.onKeyDown(keyCode, event);  
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same steps as the back key: store the version, open MainActivity, finish.
		case android.R.id.home:
			//修改版本记录值
	        Context context = getApplicationContext();
	        int firstTimeValue = this.getResources().getInteger(R.integer.first_run_version);
	        
	        PreferenceStore settings  = AppSettings.getPreferenceStore(context);
	        try {
	            settings.putInt("firstTimeRun", firstTimeValue);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        //返回
	        Intent intent = new Intent(UpgradeActivity.this, MainActivity.class);
			startActivity(intent);
			UpgradeActivity.this.finish();
			
		 	break;
		default:
			break;
	    }
	    
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onDestroy() {
		try {
			if (webView != null) {
				// Blanks the page and history, detaches the WebView from rootLayout and destroys
				// it. The null check makes a second call do nothing.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				webView.clearHistory();

				rootLayout.removeView(webView);
				webView.destroy();
				webView = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public final AssetManager getAssets() {
		// Returns the assets of this activity's own Resources object.
		return getResources().getAssets();
	}

}
