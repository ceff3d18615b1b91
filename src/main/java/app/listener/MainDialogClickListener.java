/*
 * Handles button and item clicks for the main screen's dialogs, with action choosing the
 * behaviour. Country picking is split across two calls: item clicks record the chosen index in a
 * static field, and the confirm click saves it and schedules startup tasks. Other actions open the
 * alarm list after a restore broadcast, close the app, turn off the power-save reminder, open
 * battery optimization settings or a help page, or just dismiss. Unknown actions post message 8002
 * to the main handler.
 */
package app.listener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import storage.PreferenceStore;
import app.stream.util.StreamHelper;
import util.AppSettings;
import tw.com.privaza.chineseradio.AlarmMainActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
	public final int action;
	public final MainActivity activity;
	
	public MainDialogClickListener(final MainActivity activity, final int action) {
		super();
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (action) {
		case 0:
			// Here which is the tapped item's index; it is only remembered until the confirm
			// button runs action 1.
			MainActivity.selectedCountryIndex = which;
			break;

		case 1:
			final Context appContext = activity.getApplicationContext();
			// Stored as code and index joined by a comma; for example, code "AB" at index 2
			// becomes "AB,2". The index must be valid for countryCodes.
			final String countryCodeString = MainActivity.countryCodes[MainActivity.selectedCountryIndex] + 
					"," + MainActivity.selectedCountryIndex;
			
			// Save the country code to user settings.
			final PreferenceStore settings = AppSettings.getSettings(appContext);
			settings.putString("countryCode", countryCodeString);
			
			final Handler handler = MainActivity.handlerRef.get();
	        // Startup tasks are scheduled only while the main handler is still available; the
	        // setting is saved either way.
	        if (null != handler) {
	        	final StreamHelper streamHelper = new StreamHelper(activity
						.getApplicationContext(), handler);
		        streamHelper.scheduleStartupTasks(2);
	        }

	        RadioApplication.showLongToast(activity.getApplicationContext(), 
	        		R.string.change_country_hint);
	        System.out.println("--------providerUserSelectCountry");
	        break;

		case 2:
			final Intent intent = new Intent();
			// Limiting the broadcast to this package means only the app's own receivers get the
			// custom action.
			intent.setPackage(activity.getApplicationContext().getPackageName());
		    intent.setAction(activity.getString(R.string.custom_boot_receiver_action));
		    activity.sendBroadcast(intent);
		    
		    System.out.println("---Restore alarm and reactive");
			activity.startActivity(new Intent(activity, AlarmMainActivity.class));
			break;

		case 3:
			System.out.println("menu_item_close onClick.");
			NetworkChangeReceiver.cancelRadioService(activity.getApplicationContext());
			activity.finish();
			break;

		case 4:
			dialog.dismiss();
			break;
			
		case 5: // Not remind.
			AppSettings.getSettings(activity.getApplicationContext()).putBoolean("powerSaveAlert", false);
			dialog.dismiss();
			break;
			
		case 6:
			try {
				final Intent intent1 = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an activity.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.getApplicationContext().startActivity(intent1);
			} catch (ActivityNotFoundException ne) {
				ne.printStackTrace();
				
				try {
					final Intent intent1 = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
							Uri.parse("package:" + activity.getPackageName()));
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.getApplicationContext().startActivity(intent1);
				} catch (Exception unknown) {
					unknown.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed whether or not a settings screen opened.
			dialog.dismiss();
			break;
			
		case 7:
			dialog.dismiss();
			break;
			
		case 8:
			final Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setData(Uri.parse(activity.getString(R.string.battery_optimization_url)));
			activity.startActivity(intent1);
			dialog.dismiss();
			break;
			
		case 9:
			break;

		default:
			MainActivity.sendHandlerMessage(8002);
			break;
		}
	}
}
