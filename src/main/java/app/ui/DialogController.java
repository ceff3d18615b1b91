package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import res.Styleables;
import tw.com.privaza.chineseradio.R;

/** 对话框控件 */
public final class DialogController {
    public final DialogHost dialog;
    public final int titleLayoutId, itemLayoutId, listItemLayoutId, listLayoutId;
    public final ButtonListener clickListener;
    public final int iconSize;
    public final UiHandler uiHandler;
    public final boolean showTitle;
    public final Window window;
    public final Context context;
    public View customView;
    public TextView titleView, messageView;
    public int iconId;
    public Drawable icon;
    public CharSequence title;
    public View customPanel;
    public boolean contentChanged;
    public NestedScrollView scrollView;
    public AlertController$RecycleListView listView;
    public Button positiveButton, negativeButton, neutralButton;
    public CharSequence message, positiveText, negativeText, neutralText;
    public Drawable positiveIcon, negativeIcon, neutralIcon;
    public ListAdapter listAdapter;
    public Message positiveMessage, negativeMessage, neutralMessage;
    public int selectedPosition, checkedItem;
    public ImageView iconView;

    public DialogController(Context context, DialogHost dialog, Window window) {
        contentChanged=false; checkedItem=0; selectedPosition=-1;
        clickListener = new ButtonListener(1, this);
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        uiHandler = new UiHandler(dialog);
        TypedArray attributes = context.obtainStyledAttributes(null, Styleables.ALERT_DIALOG, R.attr.alertDialogStyle, 0);
        titleLayoutId = attributes.getResourceId(0, 0);
        attributes.getResourceId(2, 0);
        listLayoutId = attributes.getResourceId(4, 0);
        attributes.getResourceId(5, 0);
        itemLayoutId = attributes.getResourceId(7, 0);
        listItemLayoutId = attributes.getResourceId(3, 0);
        showTitle = attributes.getBoolean(6, true);
        iconSize = attributes.getDimensionPixelSize(1, 0);
        attributes.recycle();
        dialog.getDelegate().requestWindowFeature(1);
    }

    public static boolean hasTextEditor(View view) {
        if (view.onCheckIsTextEditor()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int i = vg.getChildCount();
            while (i > 0) {
                if (hasTextEditor(vg.getChildAt(--i))) return true;
            }
        }
        return false;
    }

    public static void centerButton(Button el) {
        LinearLayout.LayoutParams lpa = (LinearLayout.LayoutParams) el.getLayoutParams();
        lpa.gravity = Gravity.CENTER_HORIZONTAL;
        lpa.weight = 0.5f;
        el.setLayoutParams(lpa);
    }
    public static void updateScrollIndicators(View view, View up, View bottom) {
        if (up != null)
            up.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        if (bottom != null)
            bottom.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    public static ViewGroup resolveViewGroup(View preferred, View view) {
        if (preferred == null) {
            if (view instanceof ViewStub) view = ((ViewStub) view).inflate();
            return (ViewGroup) view;
        } else {
            if (view != null) {
                ViewParent vp = view.getParent();
                if (vp instanceof ViewGroup)
                    ((ViewGroup) vp).removeView(view);
            }
            if (preferred instanceof ViewStub) preferred = ((ViewStub) preferred).inflate();
            return (ViewGroup) preferred;
        }
    }
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener onClickListener) {
        Message message = null;
        if (onClickListener != null) message = uiHandler.obtainMessage(whichButton, onClickListener);
        switch (whichButton) {
        case DialogInterface.BUTTON_NEUTRAL:
            neutralText = text; neutralMessage = message; neutralIcon = null;
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            negativeText = text; negativeMessage = message; negativeIcon = null;
            break;
        case DialogInterface.BUTTON_POSITIVE:
            positiveText = text; positiveMessage = message; positiveIcon = null;
            break;
        default: throw new IllegalArgumentException("Button does not exist");
        }
    }
}
