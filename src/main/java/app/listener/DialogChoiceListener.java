/*
 * Handles buttons of three dialogs, picked by mode: mode 0 can start StreamHelper startup tasks,
 * mode 1 records the answer to a play count prompt and may open the app's store page, and any
 * other mode settles a WebView SSL error. target must match the mode, a MainActivity for modes 0
 * and 1 and an SslErrorHandler otherwise, or the casts throw ClassCastException.
 */
package app.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.SslErrorHandler;

import java.util.Calendar;

import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import util.AppSettings;
import storage.PreferenceStore;
import app.stream.util.StreamHelper;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int mode;
    public final Object target;

    public DialogChoiceListener(Object owner, int mode, Object target) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Only the negative button schedules the startup tasks, and only when
                // MainActivity.handlerRef yields a handler; the dialog is dismissed for every
                // button either way.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Handler handler = MainActivity.handlerRef.get();
                    if (handler != null) {
                        StreamHelper helper = new StreamHelper(
                                ((MainActivity) target).getApplicationContext(), handler);
                        helper.scheduleStartupTasks(2);
                    }
                }
                dialog.dismiss();
                break;
            case 1:
                // Negative stores hint 1 and resets playTimes to 0, neutral stores hint 2 and
                // playTimes 7, and positive stores hint 3 and opens the store page. Each put sits
                // in its own try block, so a failing write is printed and the next write still
                // runs.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    PreferenceStore store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                    try {
                        store.putInt("playTimesHint", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                    try {
                        store.putInt("playTimes", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    PreferenceStore store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                    try {
                        store.putInt("playTimesHint", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                    try {
                        store.putInt("playTimes", 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    PreferenceStore store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                    try {
                        store.putInt("playTimesHint", 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The store URI is the play_market_content string with the package name
                    // appended.
                    Uri uri = Uri.parse(((MainActivity) target).getString(R.string.play_market_content)
                            + ((MainActivity) target).getApplicationContext().getPackageName());
                    Intent it = new Intent("android.intent.action.VIEW", uri);
                    try {
                        ((MainActivity) target).startActivity(it);
                        // adTime is saved only after the store activity has started. If nothing
                        // handles the first URI, the Play Store web address is opened instead and
                        // adTime stays unchanged; a failure there is only printed.
                        long now = Calendar.getInstance().getTimeInMillis();
                        store = AppSettings.getPreferences(((MainActivity) target).getApplicationContext());
                        try {
                            store.putLong("adTime", now);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (ActivityNotFoundException anf) {
                        try {
                            ((MainActivity) target).startActivity(
                                    new Intent("android.intent.action.VIEW",
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + ((MainActivity) target).getApplicationContext().getPackageName()
                                            )
                                    )
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Mode 1 dismisses the dialog for every button, including ones matched by no
                // branch above.
                dialog.dismiss();
                break;
            default:
                // Negative cancels the SSL load and positive proceeds; any other button leaves the
                // handler undecided, and this mode never dismisses the dialog itself.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ((SslErrorHandler) target).cancel();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    ((SslErrorHandler) target).proceed();
                }
                break;
        }
    }
}
