package tw.com.privaza.chineseradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import app.listener.ChannelFragment;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.StandIns;
import util.AppSettings;

/**
 * Test harness for the playback service: builds RadioService, registers a client the way the
 * main screen's connection does (message 9991 with a reply messenger), taps channels the way the
 * channel list does and hands the service the intents the app starts it with, while driving the
 * main looper (and with it the player's clock) until a condition holds.
 */
final class ServiceHarness {

    final Application app;
    final ServiceController<RadioService> controller;
    final RadioService service;
    /** What the client was sent, in order, with the "program" text of 110 as its bundle. */
    final List<Message> client = new CopyOnWriteArrayList<>();

    /** The client's handler, as the main screen's UiHandler receives the service's messages. */
    final Handler clientHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            copy.setData(new Bundle(msg.getData()));
            client.add(copy);
        }
    };

    ServiceHarness() throws Exception {
        app = StandIns.start();
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
        AppSettings.recordLifecycleEvent(app, 30);
        Message register = Message.obtain(null, 9991);
        register.replyTo = new Messenger(clientHandler);
        new Messenger(service.onBind(new Intent(app, RadioService.class))).send(register);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drives the main looper until the condition holds, its clock (and with it the player's)
     * keeping pace with the real time that the watchdog and the network threads run on.
     */
    void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        await(what, condition, seconds, true);
    }

    /** As await, but with advance false only the due tasks run: the clock, and the player, stand still. */
    void await(String what, BooleanSupplier condition, int seconds, boolean advance) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                throw new AssertionError("timed out waiting for " + what + "; play state "
                        + AppSettings.getPlayState(app) + ", client " + clientCodes());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advance ? Math.max(20, now - last) : 0));
            last = now;
            Thread.sleep(5);
        }
    }

    void awaitPlayState(String state) throws InterruptedException {
        await("play state " + state, () -> AppSettings.getPlayState(app).equals(state), 30);
    }

    /** Hands the next service intent the app starts to the service; it must have the action. */
    void deliver(String action) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("a service intent " + action, () -> (next[0] = shadowOf(app).getNextStartedService()) != null, 10);
        assertEquals(action, next[0].getAction());
        service.onStartCommand(next[0], 0, 1);
    }

    /**
     * After a tap on a channel whose stream cannot be had: each failure (message 900) goes to the
     * retry policy, which starts again, and the third gives up ("cannot play").
     */
    void deliverRetriesUntilGivenUp() throws InterruptedException {
        deliver("radio.action.start");
        deliver("radio.action.start");
        deliver("radio.action.playcant");
        idle();
        assertEquals("T", AppSettings.getPlayState(app));
    }

    /** A tap on the channel in the channel list. */
    void tap(String id, String name, String type) throws InterruptedException {
        ChannelFragment.playChannel(app, app.getString(R.string.radioserviceServer) + "page/" + id, name, type, id);
        deliver("radio.action.start");
    }

    List<Integer> clientCodes() {
        List<Integer> codes = new java.util.ArrayList<>();
        for (Message message : client) {
            codes.add(message.what);
        }
        return codes;
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(app.getResources().getInteger(R.integer.notification_channelId));
        assertNotNull(notification);
        return notification;
    }

    /** A click on a control of the posted (big) notification. */
    void click(int viewId) {
        View view = notification().bigContentView.apply(app, new FrameLayout(app));
        view.findViewById(viewId).performClick();
    }

    void destroy() {
        controller.destroy();
        idle();
    }
}
