package app.listener;

import android.content.DialogInterface;

/**
 * Another name for DialogDismissListener (same mode and target), used for a dialog's only
 * confirm button.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final DialogDismissListener listener;

    public ConfirmClickListener(int mode, Object target) {
        this.listener = new DialogDismissListener(mode, target);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, which);
    }
}
