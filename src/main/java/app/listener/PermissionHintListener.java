/*
 * Answers the three callbacks of a PermissionX request made from the welcome screen. The explain
 * step picks a reason text by kind and by which permissions were denied, the forward step points
 * the user to the app's settings, and the result step moves the start on to the network check
 * whatever was granted.
 */
package app.listener;

import java.util.ArrayList;
import java.util.List;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.WelcomeActivity;

public final class PermissionHintListener implements ExplainReasonCallback, ForwardToSettingsCallback, RequestCallback {
    public final int kind;
    public final WelcomeActivity activity;

    public PermissionHintListener(WelcomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 0 gives media audio first place: when both it and post notification are denied, one
     * dialog with the storage text covers the whole list. If neither permission is in the list, no
     * dialog is shown.
     */
    public final void onExplainReason(ExplainScope dialog, List deniedList) {
        switch (kind) {
            case 0: {
                final String storeContent = activity.getString(R.string.storagePermission_hit);
                final String postNotificationContent = activity.getString(R.string.post_notification_hint);
                // Priority for Media Permissions
                if (deniedList.contains(android.Manifest.permission.READ_MEDIA_AUDIO)) {
                    // The whole denied list is passed, so agreeing asks again for every denied
                    // permission, not only the one the text names.
                    dialog.showRequestReasonDialog(deniedList, storeContent, activity.getString(android.R.string.yes),
                    activity.getString(android.R.string.no));
                // Priority for Post Notification
                } else if (deniedList.contains(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    dialog.showRequestReasonDialog(deniedList, postNotificationContent, activity.getString(android.R.string.yes),
                        activity.getString(android.R.string.no));
                }
                break;
            }
            // Kind 3 shows the storage text only when READ_EXTERNAL_STORAGE is among the denied;
            // otherwise no dialog is shown.
            case 3: {
                final String content = activity.getString(R.string.storagePermission_hit);
                if (deniedList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    dialog.showRequestReasonDialog(deniedList, content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no));
                }
                break;
            }
            // Any other kind shows the storage text for whatever was denied, with no check of the
            // list.
            default:
                final String content = activity.getString(R.string.storagePermission_hit);
                dialog.showRequestReasonDialog(deniedList, content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no));
        }
    }

    /**
     * Shows the manual-allow hint as the dialog that leads to the app's settings.
     */
    public final void onForwardToSettings(ForwardScope dialog, List deniedList) {
        final String content = activity.getString(R.string.manually_allow_permession_hint);
        dialog.showForwardToSettingsDialog(deniedList, content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no));
    }

    /**
     * The request's result (kinds 2, 5 and 8): granted or not, the start goes on to the network
     * check, as it does directly on devices that ask for no permission.
     */
    @Override
    public final void onResult(boolean allGranted, List grantedList, List deniedList) {
        activity.checkNetworkAndAlert();
    }
}
