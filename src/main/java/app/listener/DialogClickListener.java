package app.listener;

import android.content.DialogInterface;

/**
 * Another name for DialogChoiceListener (same owner, mode and target): mode 0 the channel-update
 * confirmation, mode 1 the rating prompt.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DialogChoiceListener listener;

    public DialogClickListener(Object owner, int mode, Object target) {
        this.listener = new DialogChoiceListener(owner, mode, target);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, which);
    }
}
