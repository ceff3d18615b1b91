package app.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.media.d_2;

import androidx.fragment.app.g1_2;

import app.ui.request.DialogRequest;

import java.util.HashSet;

/** 为对话框委托注册广播接收器，或记录片段操作中的请求 */
public abstract class ReceiverRegistration {
    public final Object owner;
    public Object receiver;

    public ReceiverRegistration(g1_2 fragment, DialogRequest request) {
        receiver = fragment;
        owner = request;
    }
    public ReceiverRegistration(DialogDelegate owner) {
        this.owner = owner;
    }
    public final boolean matchesMode() {
        int mActiveState = d_2.c(((g1_2) receiver).c.i0);
        int switchMode = ((g1_2) receiver).a;
        return mActiveState==switchMode || mActiveState!=2 && switchMode!=2;
    }
    public final void register() {
        unregister();
        IntentFilter intentFilter = createFilter();
        if (intentFilter == null) return;
        if (intentFilter.countActions() == 0) return;
        if (receiver == null) receiver = new DelayedClickListener(0, this);
        ((DialogDelegate) owner).context.registerReceiver((BroadcastReceiver) receiver, intentFilter);
    }

    public abstract int getFlags();

    public abstract IntentFilter createFilter();

    public final void unregister() {
        if (receiver == null) return;
        try {
            ((DialogDelegate) owner).context.unregisterReceiver((BroadcastReceiver) receiver);
        } catch (IllegalArgumentException e) {
        } // 接收器可能已被注销
        receiver = null;
    }

    public abstract void onReceive();

    public final void release() {
        HashSet requests = ((g1_2) receiver).e;
        if (requests.remove((DialogRequest) owner) && requests.isEmpty()) {
            ((g1_2) receiver).b();
        }
    }
}
