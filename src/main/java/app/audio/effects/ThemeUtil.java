/*
 * Picks styles from the stored theme mode. The dialog theme treats any non-zero mode as night and
 * uses a separate night style on KitKat or older. Activity and application themes use night only
 * for mode 1. A theme error is only printed and leaves the current theme in place.
 */
package app.audio.effects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import tw.com.privaza.chineseradio.R;

import util.AppSettings;

public abstract class ThemeUtil
{
	public static int getThemeResId(Context context)
	{
		return AppSettings.getThemeMode(context) == 0 ? R.style.ThemeCustomDialog : (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? R.style.ThemeCustomDialogNight : R.style.ThemeCustomDialogNight16);
	}
	
	public static void applyActivityTheme(Activity activity)
	{
		try{
			if(AppSettings.getThemeMode(activity) == 1)
				activity.setTheme(R.style.AppThemeNight);
			else
				activity.setTheme(R.style.AppTheme);
		}catch(Exception e){e.printStackTrace();}
	}
	
	public static void applyAppTheme(Application application)
	{
		try{
			if(AppSettings.getThemeMode(application) == 1)
				application.setTheme(R.style.AppThemeNight);
			else application.setTheme(R.style.AppTheme);
		}catch(Exception e){e.printStackTrace();}
	}
}
