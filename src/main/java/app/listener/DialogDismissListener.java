/*
 * Dialog button handler that closes the dialog for modes 0 and 1, which act the same, and for any
 * other mode finishes the activity held in target.
 */
package app.listener;

import android.content.DialogInterface;

import tw.com.privaza.chineseradio.SuggestionChannelActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogDismissListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            // target must be a SuggestionChannelActivity here or the cast throws; the dialog is
            // not dismissed first.
            default:
                ((SuggestionChannelActivity) target).finish();
                break;
        }
    }
}
