package tw.com.privaza.chineseradio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.audio.effects.ThemeUtil;
import app.listener.ExactAlarmPermissionListener;
import app.ui.ActivityHost;

/**
 * The Application: the app-wide context, toasts that may be asked for from any thread, the one
 * background thread that runs the app's tasks in the order they are due, and the exact-alarm
 * permission check.
 */
public class RadioApplication extends Application {

    private static RadioApplication instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ScheduledExecutorService background = new ScheduledThreadPoolExecutor(1);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ThemeUtil.applyAppTheme(this);
    }

    public static RadioApplication getInstance() {
        return instance;
    }

    /** Runs the task on the background thread after the delay; tasks due together run in order. */
    public static void scheduleBackground(Runnable task, long delayMillis, String name) {
        background.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on the main thread after the delay. */
    public static void scheduleDelayed(Runnable task, long delayMillis, String name) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void postDelayed(Runnable task, long delayMillis, String name) {
        scheduleDelayed(task, delayMillis, name);
    }

    private static void toast(Context context, CharSequence text, int duration, boolean centered) {
        mainHandler.post(() -> {
            Toast toast = Toast.makeText(context, text, duration);
            if (centered) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }

    public static void showShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortToast(Context context, int resId) {
        showShortToast(context, context.getString(resId));
    }

    public static void showLongToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, false);
    }

    public static void showLongToast(Context context, int resId) {
        showLongToast(context, context.getString(resId));
    }

    public static void showMessage(Context context, String text) {
        showLongToast(context, text);
    }

    public static void showCenteredShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, true);
    }

    public static void showCenteredShortToast(Context context, int resId) {
        showCenteredShortToast(context, context.getString(resId));
    }

    public static void showCenteredLongToast(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_LONG, true);
    }

    public static void showCenteredMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, true);
    }

    /**
     * Whether exact alarms may be set (always below Android 12). When they may not and showDialog
     * is set, asks the user with the message to allow them in Settings.
     */
    public static boolean checkExactAlarmPermission(ActivityHost host, String message, boolean finishOnClose, boolean showDialog) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
            return true;
        }
        if (showDialog) {
            ExactAlarmPermissionListener listener = new ExactAlarmPermissionListener(finishOnClose, host);
            new AlertDialog.Builder(host, ThemeUtil.getThemeResId(host))
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .show();
        }
        return false;
    }
}
