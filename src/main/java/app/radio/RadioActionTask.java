/*
 * Turns an integer action code into one piece of radio-service work, to be run on whatever thread
 * or scheduler runs this Runnable. Most codes send an explicit Intent with a fixed action string
 * to RadioService, started as a foreground service on Android O and later and with startService
 * before that. Code 0 hands code 1 (a profile write) to a new worker thread, and code 7 runs
 * reconnect bookkeeping in AppSettings that either schedules another play attempt or falls back to
 * code 8. Codes 9 and 11 send the same start action as code 3 but first set flags in AppSettings
 * and attach a Bundle.
 */
package app.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import compat.ForegroundServiceCompat;

import task.ProfileWriter;

import app.ui.DelayedAction;

import task.DirectExecutor;

import device.DeviceCheck;

import util.AppSettings;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * One instance carries one action, so callers create a new task for each request, as cases 0 and 7
 * do when they chain to other codes.
 */
public final class RadioActionTask implements Runnable {

    /**
     * Selects the switch branch in run; only 0 to 14 have their own cases, and any other value,
     * negatives included, reaches the default branch.
     */
    public final int action;

    /**
     * Used to build every Intent, to start the service and to read and write AppSettings; case 7
     * passes its application context to DelayedAction.
     */
    public final Context context;

    public RadioActionTask(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    public final void run() {
        switch (action) {
            case 0:
                // With zero core threads and an unbounded queue, the executor still starts one
                // worker for this first task, and with a zero keep-alive that worker ends once the
                // queue is empty, so action 1 runs off the caller's thread.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()).execute(new RadioActionTask(context, 1));
                break;

            case 1:
                // Runs directly on the current thread; when reached through case 0, that is the
                // executor's worker thread.
                ProfileWriter.writeProfile(context, new DirectExecutor(12), ProfileWriter.DEFAULT, false);
                break;

            case 2:
                Intent intent = new Intent(context, RadioService.class);
                // The Intent already names RadioService; setPackage also limits delivery to this
                // app's own package, and every Intent built below repeats this step.
                intent.setPackage(context.getPackageName());
                intent.setAction("radio.action.stop");
                // From Android O on, a background app may not use startService, so the
                // foreground-service path is taken there; the other service cases share this
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
                break;

            case 3:
                Intent intent1 = new Intent(context, RadioService.class);
                intent1.setPackage(context.getPackageName());
                intent1.setAction("radio.action.start");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent1);
                } else {
                    context.startService(intent1);
                }
                break;

            case 4:
                Intent intent2 = new Intent(context, RadioService.class);
                intent2.setPackage(context.getPackageName());
                intent2.setAction("radio.action.pausephone");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent2);
                } else {
                    context.startService(intent2);
                }
                break;

            case 5:
                // Cases 5, 7, 9 and 11 catch and print exceptions from building or sending the
                // Intent; in the other cases such an exception propagates out of run to the thread
                // that runs this task.
                try {
                    Intent intent3 = new Intent(context, RadioService.class);
                    intent3.setPackage(context.getPackageName());
                    intent3.setAction("radio.action.onlywifi");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ForegroundServiceCompat.startForegroundService(context, intent3);
                    } else {
                        context.startService(intent3);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            case 6:
                Intent intent4 = new Intent(context, RadioService.class);
                intent4.setPackage(context.getPackageName());
                intent4.setAction("radio.action.netfail");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent4);
                } else {
                    context.startService(intent4);
                }
                break;

            case 7:
                try {
                    // A missing value counts as 1, so the first failure stores 2; the new count is
                    // saved before any check below, even if a later step throws.
                    int retryCount = AppSettings.get(context).getInt("retryCount", 1) + 1;
                    AppSettings.setRetryCount(context, retryCount);

                    try {
                        // If this throws, the inner catch prints it and the reconnect decision is
                        // skipped, but the raised retry count stays saved.
                        DeviceCheck.check(context);
                        // A stored reconnectionCount of 0 turns the retry logic off, leaving only
                        // the count increase.
                        if (AppSettings.get(context).getInt("reconnectionCount", 0) != 0) {
                            // Retries while the count is at most 3: starting from 1, the counts 2
                            // and 3 each schedule a delayed play, and the next failure computes 4
                            // and falls through. An idle-state check that fails also falls
                            // through, whatever the count.
                            if (retryCount <= 3 && NetworkChangeReceiver.isIdleState(context)) {
                                AppSettings.setReconnecting(context, true);
                                System.out.println(Thread.currentThread().getName() + ">>Send retry " + retryCount);
                                NetworkChangeReceiver.startRadioPlayDelayed(context, 600);
                            } else {
                                // Resetting to 1 lets the next failure start a fresh series of two
                                // retries.
                                AppSettings.setRetryCount(context, 1);
                                AppSettings.setReconnecting(context, true);
                                if (!NetworkChangeReceiver.isInterrupted(context)) {
                                    // Case 8 is scheduled rather than run inline, with the same
                                    // 600 delay the retry path uses, and only when
                                    // NetworkChangeReceiver does not report an interruption.
                                    RadioApplication.scheduleDelayed(new RadioActionTask(context, 8), 600, "playCantRadioPlay");
                                }
                                // Runs whether or not the playcant message was scheduled above,
                                // with no delay.
                                RadioApplication.scheduleBackground(new DelayedAction(16, context.getApplicationContext()), 0L, "reportFailStationRunnable");
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            case 8:
                Intent intent5 = new Intent(context, RadioService.class);
                intent5.setPackage(context.getPackageName());
                intent5.setAction("radio.action.playcant");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent5);
                } else {
                    context.startService(intent5);
                }
                break;

            case 9:
                try {
                    Intent intent6 = new Intent(context, RadioService.class);
                    Bundle bundle = new Bundle();
                    // The flag goes both into the Intent, inside a Bundle stored under
                    // "initFlags", and into AppSettings through setInitFlag, so the service sees
                    // it in the request and in saved settings.
                    bundle.putBoolean("initFlag", true);
                    AppSettings.setInitFlag(context, true);
                    intent6.putExtra("initFlags", bundle);
                    intent6.setPackage(context.getPackageName());
                    // Same action string as case 3; only the extra Bundle and the saved flag set
                    // this request apart.
                    intent6.setAction("radio.action.start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ForegroundServiceCompat.startForegroundService(context, intent6);
                    } else {
                        context.startService(intent6);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            case 10:
                Intent intent8 = new Intent(context, RadioService.class);
                intent8.setPackage(context.getPackageName());
                intent8.setAction("radio.action.pause");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent8);
                } else {
                    context.startService(intent8);
                }
                break;

            case 11:
                try {
                    Intent intent9 = new Intent(context, RadioService.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("initFlag", true);
                    AppSettings.setInitFlag(context, true);
                    // Differs from case 9 only by also saving the start flag before the Intent is
                    // sent.
                    AppSettings.setStartFlag(context, true);
                    intent9.putExtra("initFlags", bundle2);
                    intent9.setPackage(context.getPackageName());
                    intent9.setAction("radio.action.start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ForegroundServiceCompat.startForegroundService(context, intent9);
                    } else {
                        context.startService(intent9);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            case 12:
                Intent intent11 = new Intent(context, RadioService.class);
                intent11.setPackage(context.getPackageName());
                intent11.setAction("radio.action.sleep");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent11);
                } else {
                    context.startService(intent11);
                }
                break;

            case 13:
                Intent intent12 = new Intent(context, RadioService.class);
                intent12.setPackage(context.getPackageName());
                intent12.setAction("radio.action.cancel");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent12);
                } else {
                    context.startService(intent12);
                }
                break;

            case 14:
                Intent intent14 = new Intent(context, RadioService.class);
                intent14.setPackage(context.getPackageName());
                intent14.setAction("radio.action.startrecorder");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent14);
                } else {
                    context.startService(intent14);
                }
                break;

            // Catches every code not matched above, so an unexpected value stops the recorder
            // rather than being ignored.
            default:
                Intent intent13 = new Intent(context, RadioService.class);
                intent13.setPackage(context.getPackageName());
                intent13.setAction("radio.action.stoprecorder");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ForegroundServiceCompat.startForegroundService(context, intent13);
                } else {
                    context.startService(intent13);
                }
                break;
        }
    }

}
