package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tw.com.privaza.chineseradio.controller.DynamicListView;

/**
 * Ends a DynamicListView drag (kind 1): while the hover image settles onto the dropped row the
 * list takes no touches; at the end the drag ids are cleared, the row shows again and the hover
 * image goes.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final DynamicListView listView;
    public final int kind;
    public final View view;

    public AnimatorEndListener(DynamicListView listView, int kind, View view) {
        this.listView = listView;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listView.aboveId = -1L;
        listView.dragItemId = -1L;
        listView.belowId = -1L;
        view.setVisibility(View.VISIBLE);
        listView.hoverDrawable = null;
        listView.setEnabled(true);
        listView.invalidate();
    }
}
