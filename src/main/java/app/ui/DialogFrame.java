package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.ui.database.DrawableUtils;
import app.ui.view.ThemedContext;

/** 分发按键事件，并在外部区域按下时关闭面板的内容帧 */
public final class DialogFrame extends ContentFrameLayout {

    public final DialogDelegate host;

    public DialogFrame(DialogDelegate host, ThemedContext context) {
        super(context, null);
        this.host = host;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return host.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            final int slop = 5;
            if ((x < -slop || y < -slop
                    || x > (getWidth() + slop)
                    || y > (getHeight() + slop))) {
                host.closePanel(host.getPanelState(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setBackgroundResource(int resId) {
        setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), resId));
    }
}
