/*
 * Routes queued messages to the one screen or dialog that a UiHandler was built for. Each
 * constructor stores a weak reference to its target and a fixed kind, and handleMessage switches
 * first on that kind and then on msg.what. The dialog kind forwards button clicks to the listener
 * carried in msg.obj, or dismisses the dialog in msg.obj. The other kinds cast the reference back
 * to their activity and update its views, start the next screen, show dialogs or toasts, or
 * trigger list refreshes. Because the reference is weak, a target can be collected while messages
 * are still queued, so the search, main and welcome branches return early when it is gone.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import io.vov.vitamio.activity.InitActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.audio.effects.DialogThemeResolver;
import app.audio.effects.InterstitialHolder;
import app.listener.ConfirmClickListener;
import app.listener.DialogClickListener;
import app.listener.PostedRunnable;
import resources.AppConstants;
import storage.ChildHitStore;
import util.AppSettings;
import util.PreferenceUtils;

import tw.com.privaza.chineseradio.GlobalSearchActivity;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.UpgradeActivity;
import tw.com.privaza.chineseradio.WelcomeActivity;
import tw.com.privaza.chineseradio.model.RequestProgramTask;

/** UI事件线程处理的类 */
public final class UiHandler extends Handler {
    /**
     * Kind value for handlers that wrap a DialogInterface; kinds 1 to 4 are set as plain literals
     * by the other constructors.
     */
    public static final int KIND_DIALOG = 0;
    /**
     * Raw weak reference to the target; handleMessage casts it to the type that matches kind, so
     * kind and referent must always be set together.
     */
    public final WeakReference reference;
    /**
     * Fixed at construction and selects the outer branch of handleMessage: 0 dialog, 1 Vitamio
     * init, 2 global search, 3 main screen, 4 welcome screen (the default branch).
     */
    public final int kind;

    /**
     * Bound to the main looper, so main-screen messages may be sent from any thread while view
     * updates still run on the UI thread.
     */
    public UiHandler(MainActivity activity) {
        super(Looper.getMainLooper()); kind=3;
        reference = new WeakReference<>(activity);
    }
    public UiHandler(GlobalSearchActivity activity) {
        super(Looper.getMainLooper()); kind=2;
        reference = new WeakReference<>(activity);
    }
    /**
     * Uses the no-arg Handler constructor, so it binds to the calling thread's Looper and fails if
     * that thread has none; the branch that handles it casts the context to InitActivity.
     */
    public UiHandler(Context context) {
        kind=1; reference = new WeakReference<>(context);
    }
    /**
     * Also bound to the calling thread's Looper; msg.what carries a DialogInterface button code or
     * 1.
     */
    public UiHandler(android.content.DialogInterface dialogInterface) {
        kind = KIND_DIALOG;
        reference = new WeakReference<>(dialogInterface);
    }
    /**
     * Takes the looper from the activity, which is the application's main looper.
     */
    public UiHandler(WelcomeActivity activity) {
        super(activity.getMainLooper());
        kind=4; reference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Outer dispatch on kind; each branch reinterprets msg.what, so the same code, such as 201
        // or 301, means different things for the main and welcome screens.
        switch (kind) {
        case KIND_DIALOG:
            switch (msg.what) {
            // The three button codes are passed through unchanged, so the listener in msg.obj sees
            // the same which value as a real click on the referenced dialog.
            case DialogInterface.BUTTON_POSITIVE: // -1
            case DialogInterface.BUTTON_NEGATIVE: // -2
            case DialogInterface.BUTTON_NEUTRAL:   // -3
                ((android.content.DialogInterface.OnClickListener) msg.obj).onClick(
                        (android.content.DialogInterface) reference.get(), msg.what);
                break;
            // Here msg.obj is the dialog to dismiss, not the referenced one.
            case 1:
                ((android.content.DialogInterface) msg.obj).dismiss();
                break;
            }
            break; // KIND_DIALOG
        case 1: // VitamioInitActivity
            // There is no null check on the reference; a cleared reference or a failed cast ends
            // in this catch and is only printed.
            try {
                InitActivity activity = (InitActivity) reference.get();
                if (msg.what == 0) {
                    activity.B.dismiss();
                    Intent srcIntent = activity.getIntent();
                    Intent dstIntent = new Intent();
                    // Relaunches the activity named by the "package" and "className" extras,
                    // copying data and extras and marking it with fromVitamioInitActivity before
                    // finishing this screen.
                    dstIntent.setClassName(srcIntent.getStringExtra("package"), srcIntent.getStringExtra("className"));
                    dstIntent.setData(srcIntent.getData());
                    dstIntent.putExtras(srcIntent);
                    dstIntent.putExtra("fromVitamioInitActivity", true);
                    activity.startActivity(dstIntent);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break; // Vitamio Init
        case 2: {
            GlobalSearchActivity activity = (GlobalSearchActivity) reference.get();
            if (activity == null) return;
            try {
                // Only what 200 is acted on; other codes are ignored.
                if (msg.what == 200) activity.channelAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } break; // 全局搜索
        case 3: {
            MainActivity activity = (MainActivity) reference.get();
            if (activity==null) {
                System.out.println("wakereference activity null");
                return;
            }
            try {
                Resources r = activity.getResources();
                switch (msg.what) {
                case 110: // 节目信息
                    try {
                        Bundle bundle = msg.getData();
                        String isCode = PreferenceUtils.getProgramMode(activity.getApplicationContext());
                        // Program modes "S" and "C", or a missing bundle, hide both program views
                        // instead of filling them.
                        if (bundle != null && !isCode.equals("S") && !isCode.equals("C")) {
                            String info = bundle.getString("program");
                            // The text is split on "<br/>": "A<br/>B<br/>C" gives the program view
                            // "A<br/>B" and the song view "C", while a single part "A" fills the
                            // program view and hides the song view.
                            String[] programInfo = info.split("<br/>");

                            if (programInfo.length == 1) {
                                activity.currentProgramView.setText(Html.fromHtml(programInfo[0]));
                                activity.currentProgramView.setVisibility(View.VISIBLE);
                            }

                            if (programInfo.length >= 2) {
                                activity.currentProgramView.setText(Html.fromHtml(programInfo[0] + "<br/>" + programInfo[1]));
                                activity.currentProgramView.setVisibility(View.VISIBLE);
                            }

                            if (programInfo.length >= 3) {
                                activity.songNameView.setText(Html.fromHtml(programInfo[2]));
                                activity.songNameView.setVisibility(View.VISIBLE);
                            } else {
                                activity.songNameView.setText("");
                                activity.songNameView.setVisibility(View.GONE);
                            }

                            // Brings the bottom bar back if it or an ancestor is hidden, so the
                            // program text is actually visible.
                            if (!activity.bottomLayout.isShown() || activity.bottomLayout.getVisibility() != View.VISIBLE) {
                                activity.bottomLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            activity.currentProgramView.setVisibility(View.GONE);
                            activity.songNameView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 112: // 进度条，总分秒
                    if (activity.seekBarLayout.getVisibility() != View.VISIBLE) {
                        activity.seekBarLayout.setVisibility(View.VISIBLE);
                    }
                    // The seek bar is updated only once a position above zero arrives; arg1 is
                    // used as the maximum and arg2 as the progress, and the time label shows arg1
                    // before arg2.
                    if (msg.arg2 > 0) {
                        activity.playerSeekBar.setMax(msg.arg1);
                        activity.playerSeekBar.setProgress(msg.arg2);
                        activity.seekBarTimeView.setText(String.format("%s / %s",
                                MainActivity.formatDuration(msg.arg1), MainActivity.formatDuration(msg.arg2)));
                        // Clears the program and song texts while a seekable stream is shown.
                        activity.currentProgramView.setText("");
                        activity.songNameView.setText("");
                    }
                    break;
                case 201: // 等待
                    activity.waitLayout.setVisibility(View.VISIBLE);
                    break;
                case 202: // 关闭等待
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 298: // 播放状态更新
                    activity.updatePlayState();
                    break;
                case 299: // 播放暂停
                    activity.updatePlayState();
                    activity.waitLayout.setVisibility(View.GONE);
                    activity.playStateView.setText(r.getString(R.string.play_pause) +
                            r.getString(R.string.audio_focus_lost));
                    break;
                case 300: // 不支持播放
                    activity.updatePlayState();
                    activity.waitLayout.setVisibility(View.GONE);
                    String cId = PreferenceUtils.getCurrentChannel(activity.getApplicationContext());
                    // Shows only the part of the stored channel id before the first "-", so
                    // "abc-2" is displayed as "abc".
                    String mCId = cId.split("-")[0];
                    activity.playStateView.setText(
                            String.format("%s:%s", mCId, activity.getString(R.string.play_can_not)));
                    break;
                case 301:
                    activity.waitLayout.setVisibility(View.GONE);
                    activity.updatePlayState();
                    break;
                case 302:
                    activity.playStateView.setText(activity.getPlayStateText());
                    activity.updatePlayState();
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 303: // 连接中
                    activity.playStateView.setText(R.string.play_connecting);
                    activity.updatePlayState();
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 304: // 更新播放状态文字
                    activity.playStateView.setText(activity.getPlayStateText());
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 305: // 播放倒计时结束
                    activity.updatePlayState();
                    activity.playStateView.setText(R.string.sleep_confirm_cancel);
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 306: // 比特率
                    try {
                        // A positive arg1 is shown directly, so 128 becomes "bit:128k"; otherwise
                        // the stored bitrate is shown.
                        if (msg.arg1 > 0) {
                            activity.bitrateView.setText(String.format(Locale.getDefault(), "bit:%dk", msg.arg1));
                        } else {
                            int bitrate = PreferenceUtils.getBitrate(activity.getApplicationContext());
                            activity.bitrateView.setText(String.format(Locale.getDefault(), "bit:%dk", bitrate));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the bitrate update, even if that update threw.
                    activity.playStateView.setText(activity.getPlayStateText());
                    break;
                case 400:
                    activity.waitLayout.setVisibility(View.GONE);
                    // Passes code 0 on through MainActivity's static helper after hiding the wait
                    // layout.
                    MainActivity.sendHandlerMessage(0);
                    break;
                case 401:
                    activity.waitLayout.setVisibility(View.GONE);
                    // Sets the static flag that MainActivity reads on its next resume.
                    MainActivity.skipNextResume = true;
                    break;
                case 402:
                    activity.waitLayout.setVisibility(View.GONE);
                    // Requests code 8002, the same code that refreshes the favorite list in this
                    // switch.
                    MainActivity.sendHandlerMessage(8002);
                    break;
                case 501: // 网络不可用
                    RadioApplication.showShortToast(activity.getApplicationContext(), R.string.network_unavailabl);
                    break;
                case 502: // 联网失败
                    RadioApplication.showShortToast(activity.getApplicationContext(), R.string.update_fail);
                    break;
                case 900: // 流量限制
                    activity.updatePlayState();
                    activity.playStateView.setText(R.string.only_wifi_hitmsg);
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 901: // 无网络
                    activity.updatePlayState();
                    activity.playStateView.setText(R.string.network_unavailabl);
                    activity.waitLayout.setVisibility(View.GONE);
                    break;
                case 950: { // 不可取消的提示消息对话框
                    int noticeTheme = DialogThemeResolver.getDialogTheme(activity.getApplicationContext());
                    AlertDialog.Builder noticeBuilder = new AlertDialog.Builder(activity, noticeTheme);
                    noticeBuilder.setTitle(R.string.app_name);
                    noticeBuilder.setIcon(R.mipmap.ic_launcher);
                    // The message text comes from Globals.clientContext with each "|" turned into
                    // a blank line between paragraphs; setCancelable(false) leaves the confirm
                    // button as the only way to close it.
                    noticeBuilder.setMessage(resources.Globals.clientContext.replace("|", "\n\n"));
                    // The listener receives this handler, so its response can come back through
                    // the message queue.
                    noticeBuilder.setNegativeButton(R.string.confirm_ok, new ConfirmClickListener(0, this));
                    noticeBuilder.setCancelable(false);
                    noticeBuilder.show();
                } break;
                case 960: { // 频道更新确认
                    int updateTheme = DialogThemeResolver.getDialogTheme(activity.getApplicationContext());
                    AlertDialog.Builder updateBuilder = new AlertDialog.Builder(activity, updateTheme);
                    updateBuilder.setTitle(R.string.app_name);
                    updateBuilder.setIcon(R.mipmap.ic_launcher);
                    updateBuilder.setMessage(R.string.channel_update_confirm_title);
                    // One listener serves both buttons; OK sits in the negative slot and cancel in
                    // the neutral slot, so it receives BUTTON_NEGATIVE for OK and BUTTON_NEUTRAL
                    // for cancel.
                    DialogClickListener updateClickListener = new DialogClickListener(this, 0, activity);
                    updateBuilder.setNegativeButton(android.R.string.ok, updateClickListener);
                    updateBuilder.setNeutralButton(android.R.string.cancel, updateClickListener);
                    updateBuilder.show();
                } break;
                case 997: // 在广告视图上执行任务
                    try {
                        // Posting queues the task on the ad view's own message queue, so it runs
                        // on the UI thread after the current message.
                        activity.adViewLayout.post(new PostedRunnable(activity, 2));
                    } catch (Exception e){ e.printStackTrace(); }
                    finally { System.out.println("---997"); }
                    break;
                case 998: // 评价弱提示
                    int dl_theme = DialogThemeResolver.getDialogTheme(activity.getApplicationContext());
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, dl_theme);
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setMessage(R.string.rate_message);
                    // Mode 1 of the listener handles the three rating choices: never, next time
                    // and go to the rating.
                    final DialogClickListener mHintClickListener = new DialogClickListener(this, 1, activity);
                    builder.setNegativeButton(R.string.never_title, mHintClickListener);
                    builder.setNeutralButton(R.string.next_time_title, mHintClickListener);
                    builder.setPositiveButton(R.string.goto_title, mHintClickListener);
                    builder.show();
                    break;
                case 999: // 显示插页广告
                    try {
                        InterstitialAd interstitialAd = InterstitialHolder.interstitialAd;
                        // When no interstitial is loaded, a load is started and nothing is shown
                        // this time; a later 999 can show it once loading has finished.
                        if (interstitialAd==null) {
                            InterstitialHolder.load(activity);
                            System.out.println("AdTool InterstitialAd not prepared.");
                        } else {
                            interstitialAd.show(activity);
                            ChildHitStore sp = PreferenceUtils.getChildHitStore(activity);
                            try {
                                // Showing an ad resets the stored childHitCount to zero.
                                sp.putInt("childHitCount", 0);
                            } catch (Exception e) {
                                sp.putInt("childHitCount", 1);
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2000:
                    // The flag selects between the two refresh modes of the sleep-timer and alarm
                    // views.
                    MainActivity.refreshSleepAndAlarmViews(activity, true);
                    break;
                case 2001:
                    MainActivity.refreshSleepAndAlarmViews(activity, false);
                    break;
                case 3000: // 纠错提示
                    RadioApplication.showLongToast(activity.getApplicationContext(), R.string.play_fail_report_success);
                    break;
                case 3001:
                    RadioApplication.showLongToast(activity.getApplicationContext(), R.string.play_fail_report_fail);
                    break;
                case 6000:
                case 8003:
                    activity.refreshRecorderList();
                    break;
                case 7000: // 请求当前节目
                    // The program request goes to the handler held in MainActivity.handlerRef, not
                    // to this one, and is skipped when that handler has been released.
                    Handler programHandler = MainActivity.handlerRef.get();
                    if (programHandler != null)
                        RadioApplication.scheduleBackground(new RequestProgramTask(
                                activity.getApplicationContext(), programHandler),
                                0L, "updateCurrentProgramRunnable");
                    break;
                case 8000:
                    try {
                        String locationURL = PreferenceUtils.getLocationUrl(activity.getApplicationContext());
                        // Both lists are refreshed either way; only the order changes, with
                        // favorites first when the stored location URL does not match.
                        if (!AppConstants.matchesLocation(activity.getApplicationContext(), locationURL)) {
                            activity.refreshFavoriteList();
                            activity.refreshChannelList(false);
                        } else {
                            activity.refreshChannelList(false);
                            activity.refreshFavoriteList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8001:
                    activity.refreshChannelList(false);
                    break;
                case 8002:
                    activity.refreshFavoriteList();
                    break;
                case 8006:
                    // Same refresh as 8001 but with the flag set to true.
                    activity.refreshChannelList(true);
                    break;
                case 9992:
                    { System.out.println("Receiver service message------");}
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Handler Message error");
            }
        } break; // 首页活动，监听所有事件
        default: {
            WelcomeActivity activity = ((WelcomeActivity) reference.get());
            if (activity==null) return;
            try {
                switch (msg.what) {
                case 201: // 等待
                    // Shows the progress dialog only while the activity is alive and the dialog
                    // exists and is not already showing, so repeated 201 messages are harmless.
                    if (!activity.isFinishing() && activity.progressDialog!=null && !activity.progressDialog.isShowing())
                        activity.progressDialog.show();
                    break;
                case 202: // 关闭等待
                    // Dismisses only a dialog that exists and is showing, so 202 may arrive before
                    // 201 or more than once.
                    if (activity.progressDialog!=null && activity.progressDialog.isShowing())
                        activity.progressDialog.dismiss();
                    break;
                case 301:
                    // For this screen, 301 carries a progress value in arg1 rather than a play
                    // state.
                    activity.progressBar.setProgress(msg.arg1);
                    break;
                case 400:
                case 302:
                    // both may come (302 ends the sync, 400 the startup tasks): the screen hands on once
                    if (activity.isFinishing()) break;
                    // the upgrade notes first, until they were seen in this version; they go on to the main screen
                    boolean upgrade = AppSettings.getPreferenceStore(activity.getApplicationContext()).getInt("firstTimeRun", 0)
                            < activity.getResources().getInteger(R.integer.first_run_version);
                    activity.startActivity(new Intent(activity, upgrade ? UpgradeActivity.class : MainActivity.class));
                    // finish() makes isFinishing true, so when the second of 302 and 400 arrives
                    // it stops at the guard above.
                    activity.finish();
                    break;
                }
            } catch (Exception e) {
                // Failures, including a failed start of the next screen, are printed here and the
                // welcome screen stays open.
                e.printStackTrace();
            }
        } break; // 欢迎页
        }
    }
}
