/*
 * Reacts to Android audio focus changes for the radio service. It reads a preference for each kind
 * of change and then keeps playback, mutes the player, stops or pauses the radio, or restores full
 * volume when focus returns. The chosen action is written to service.audioFocusAction and
 * persisted through AppSettings.setAudioFocusAction in every branch except the gain branch of the
 * non-zero mode. Mode 0 acts on every matching event. Any other mode also records loss state in
 * service.transientFocusLoss and service.focusGainPending under service.focusLock, and acts only
 * on a gain that follows such a recorded loss.
 */
package app.audio.effects;

import android.media.AudioManager;

import net.grandcentrix.tray.core.ItemNotFoundException;

import resources.VolumeHelper;
import storage.PreferenceStore;
import tw.com.privaza.chineseradio.controller.NetworkChangeReceiver;
import tw.com.privaza.chineseradio.controller.RadioService;
import util.AppSettings;
import task.AppRunnable;

/**
 * Keeps no state of its own besides mode: each callback reads the play state and preferences
 * fresh, and its decisions land in fields of the RadioService passed at construction.
 */
public final class AudioFocusHandler extends AudioFocusListenerBase {
    /**
     * Selects the branch in onAudioFocusChange: 0 takes the first branch, and any other value
     * falls to the default branch with loss tracking. It is public and non-final, so changing it
     * switches behaviour for later callbacks.
     */
    public int mode;
    public final RadioService service;

    public AudioFocusHandler(RadioService radioService, int mode) {
        this.mode = mode;
        this.service = radioService;
    }

    /**
     * Normalises the mode so only 1 keeps the tracking branch; any other value, for example 2 or
     * -1, becomes 0. The extra argument is not used.
     */
    public AudioFocusHandler(RadioService radioService, int mode, int extra) {
        this(radioService, mode != 1 ? 0 : 1);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Set from the play state below. A true value suppresses the LOSS and LOSS_TRANSIENT
        // branches, so those events fall through every later check and end in the unknown-focus
        // branch, which only logs.
        boolean ignoreLoss;
        switch (mode) {
            case 0: {
                // The play state is read fresh on every callback. States "S", "C" and "A" make
                // this handler ignore focus losses, while duck events are instead gated on the
                // state being exactly "P".
                String playState = AppSettings.getPlayState(service.getApplicationContext());
                if (!playState.equals("S") && !playState.equals("C") && !playState.equals("A")) {
                    ignoreLoss = false;
                } else {
                    ignoreLoss = true;
                }
                // Permanent loss: the action comes from the "audiofocusLong" preference, falling
                // back to "pause" when the item is missing.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS && !ignoreLoss) {
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "pause";
                    try {
                        setting = preferences.getString("audiofocusLong");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    // The string is mapped to an action code. A stored value other than the four
                    // known strings leaves -1, which matches no case below, so audioFocusAction
                    // keeps its previous value and that old value is what gets persisted.
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                        case "stop":
                            action = 2;
                            break;
                        case "pause":
                            action = 3;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            break;
                        case 1:
                            try {
                                // The action is recorded before the volume call, so if
                                // setPlayerVolume throws, the service still reports "mute" even
                                // though the volume may be unchanged.
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 2:
                            service.audioFocusAction = "stop";
                            NetworkChangeReceiver.stopRadio(service.getApplicationContext());
                            break;
                        case 3:
                            service.audioFocusAction = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                    }
                    // Persisting runs for every action code, including the unmatched -1 case.
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && !ignoreLoss) {
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "pause";
                    try {
                        setting = preferences.getString("audiofocusShortly");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                        case "stop":
                            action = 2;
                            break;
                        case "pause":
                            action = 3;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            try {
                                // For "keep", the current volumes are captured now, and an
                                // AppRunnable carrying this handler, code 15 and those volumes is
                                // posted on the service handler to run 3000 ms later. If reading
                                // the volumes throws, nothing is posted, but the action stays
                                // "keep".
                                int[] volumes = VolumeHelper.getVolumes(service.getApplicationContext());
                                service.handler.postDelayed(new AppRunnable(this, 15, volumes), 3000L);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 1:
                            try {
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 2:
                            service.audioFocusAction = "stop";
                            NetworkChangeReceiver.stopRadio(service.getApplicationContext());
                            break;
                        case 3:
                            service.audioFocusAction = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        && playState.equals("P")) {
                    // Ducking is handled only while the play state is exactly "P", independently
                    // of ignoreLoss. The "audioFocusIntermittent" preference defaults to "mute"
                    // and knows only "keep" and "mute"; a stored "stop" or "pause" maps to -1 and
                    // changes nothing.
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "mute";
                    try {
                        setting = preferences.getString("audioFocusIntermittent");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            break;
                        case 1:
                            try {
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                        || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                        || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    // All three gain types land here. The "audioFocusAction" preference is read
                    // with an empty-string fallback and copied into service.audioFocusAction,
                    // replacing whatever the loss branch set.
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "";
                    try {
                        setting = preferences.getString("audioFocusAction");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    service.audioFocusAction = setting;
                    // Playback restarts only when the stored action is "pause" and the play state
                    // is "H". For example, a stored "stop" never restarts, and neither does
                    // "pause" with state "P".
                    if (setting.equals("pause") && !playState.equals("P") && playState.equals("H")) {
                        NetworkChangeReceiver.startRadioPlayDefault(service.getApplicationContext());
                    }
                    // Full volume is restored on every gain regardless of the stored action, which
                    // undoes a mute applied by an earlier loss or duck event.
                    try {
                        RadioService.setPlayerVolume(1.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_GAIN , AUDIOFOCUS_GAIN_TRANSIENT , AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    return;
                } else {
                    // Reached by other focus codes and by ignored losses; nothing is changed or
                    // persisted.
                    System.out.println("UNKNOWN AUDIOFOCUS");
                    return;
                }
            }
            default: {
                // Tracking mode uses the same preferences and actions as mode 0. It adds flags on
                // the service that remember whether a loss is outstanding, so that a later gain
                // can be matched to it.
                System.out.println("AUDIOFOCUS -> " + focusChange);
                String playState = AppSettings.getPlayState(service.getApplicationContext());
                if (!playState.equals("S") && !playState.equals("C") && !playState.equals("A")) {
                    ignoreLoss = false;
                } else {
                    ignoreLoss = true;
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS && !ignoreLoss) {
                    // A permanent loss clears both flags under service.focusLock, so a following
                    // AUDIOFOCUS_GAIN is ignored unless focusGainPending has been set to true by
                    // then.
                    synchronized (service.focusLock) {
                        service.transientFocusLoss = false;
                        service.focusGainPending = false;
                    }
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "pause";
                    try {
                        setting = preferences.getString("audiofocusLong");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                        case "stop":
                            action = 2;
                            break;
                        case "pause":
                            action = 3;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            break;
                        case 1:
                            try {
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 2:
                            service.audioFocusAction = "stop";
                            NetworkChangeReceiver.stopRadio(service.getApplicationContext());
                            break;
                        case 3:
                            service.audioFocusAction = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS O");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && !ignoreLoss) {
                    // A short loss marks transientFocusLoss so the next AUDIOFOCUS_GAIN restores
                    // playback and volume.
                    synchronized (service.focusLock) {
                        service.transientFocusLoss = true;
                        service.focusGainPending = false;
                    }
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "pause";
                    try {
                        setting = preferences.getString("audiofocusShortly");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                        case "stop":
                            action = 2;
                            break;
                        case "pause":
                            action = 3;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            try {
                                int[] volumes = VolumeHelper.getVolumes(service.getApplicationContext());
                                // Same delayed AppRunnable as in mode 0, but with code 16 instead
                                // of 15.
                                service.handler.postDelayed(new AppRunnable(this, 16, volumes), 3000L);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 1:
                            try {
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 2:
                            service.audioFocusAction = "stop";
                            NetworkChangeReceiver.stopRadio(service.getApplicationContext());
                            break;
                        case 3:
                            service.audioFocusAction = "pause";
                            NetworkChangeReceiver.pausePhoneRadio(service.getApplicationContext());
                            break;
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT O");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        && playState.equals("P")) {
                    // A duck event is treated like a short loss for tracking, so the next gain
                    // also restores full volume after a mute.
                    synchronized (service.focusLock) {
                        service.transientFocusLoss = true;
                        service.focusGainPending = false;
                    }
                    PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                    String setting = "mute";
                    try {
                        setting = preferences.getString("audioFocusIntermittent");
                    } catch (ItemNotFoundException e) {
                        // Keep the default
                    }
                    int action = -1;
                    switch (setting) {
                        case "keep":
                            action = 0;
                            break;
                        case "mute":
                            action = 1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            service.audioFocusAction = "keep";
                            break;
                        case 1:
                            try {
                                service.audioFocusAction = "mute";
                                RadioService.setPlayerVolume(0.0f);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                    }
                    AppSettings.setAudioFocusAction(service.getApplicationContext(), service.audioFocusAction);
                    System.out.println("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK O");
                    return;
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // Only react to a gain that follows a recorded loss
                    if (service.focusGainPending || service.transientFocusLoss) {
                        // Both flags are cleared before acting, so a second GAIN in a row finds
                        // nothing pending and only logs.
                        synchronized (service.focusLock) {
                            service.focusGainPending = false;
                            service.transientFocusLoss = false;
                        }
                        PreferenceStore preferences = AppSettings.getPreferences(service.getApplicationContext());
                        String setting = "";
                        try {
                            setting = preferences.getString("audioFocusAction");
                        } catch (ItemNotFoundException e) {
                            // Keep the default
                        }
                        // Unlike the mode-0 gain branch, the value read here is placed only in
                        // service.audioFocusAction and is not passed to
                        // AppSettings.setAudioFocusAction.
                        service.audioFocusAction = setting;
                        if (service.audioFocusAction.equals("pause") && !playState.equals("P") && playState.equals("H")) {
                            NetworkChangeReceiver.startRadioPlayDefault(service.getApplicationContext());
                        }
                        try {
                            RadioService.setPlayerVolume(1.0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Printed for every AUDIOFOCUS_GAIN, pending or not. In this mode the
                    // transient gain codes never reach this line; they fall through to the unknown
                    // branch.
                    System.out.println("AUDIOFOCUS_GAIN , AUDIOFOCUS_GAIN_TRANSIENT , AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK O");
                    return;
                } else {
                    // Also reached by ignored losses, by duck events when the state is not "P",
                    // and by both transient gain codes.
                    System.out.println("UNKNOWN AUDIOFOCUS O");
                    return;
                }
            }
        }
    }
}
