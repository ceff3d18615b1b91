package app.listener;

import java.util.ArrayList;
import java.util.List;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.WelcomeActivity;

/**
 * kind selects which denied permissions trigger an explanation dialog.
 */
public final class PermissionHintListener implements f5.a_2, f5.b_2, f5.c_2 {
    public final int kind;
    public final WelcomeActivity activity;

    public PermissionHintListener(WelcomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * For kind 0, READ_MEDIA_AUDIO is checked first. When both are denied, only the storage hint
     * shows. When neither is in deniedList, no dialog is shown.
     */
    public final void a(h5.b_2 dialog, List deniedList) {
        switch (kind) {
            case 0: {
                final String storeContent = activity.getString(R.string.storagePermission_hit);
                final String postNotificationContent = activity.getString(R.string.post_notification_hint);
                // Priority for Media Permissions
                if (deniedList.contains(android.Manifest.permission.READ_MEDIA_AUDIO)) {
                    dialog.b(storeContent, activity.getString(android.R.string.yes),
                    activity.getString(android.R.string.no), deniedList);
                // Priority for Post Notification
                } else if (deniedList.contains(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    dialog.b(postNotificationContent, activity.getString(android.R.string.yes),
                        activity.getString(android.R.string.no), deniedList);
                }
                break;
            }
            // Kind 3 shows the hint only when READ_EXTERNAL_STORAGE was denied.
            case 3: {
                final String content = activity.getString(R.string.storagePermission_hit);
                if (deniedList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    dialog.b(content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), deniedList);
                }
                break;
            }
            // Every other kind always shows the storage hint.
            default:
                final String content = activity.getString(R.string.storagePermission_hit);
                dialog.b(content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), deniedList);
        }
    }

    /**
     * Shows the manual-allow hint through dialog.a rather than dialog.b.
     */
    public final void b(h5.b_2 dialog, ArrayList deniedList) {
        final String content = activity.getString(R.string.manually_allow_permession_hint);
        dialog.a(content, activity.getString(android.R.string.yes), activity.getString(android.R.string.no), deniedList);
    }
}
