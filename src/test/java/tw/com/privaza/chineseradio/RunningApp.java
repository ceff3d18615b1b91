package tw.com.privaza.chineseradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import database.AlarmDao;
import resources.DataHelper;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import tw.com.privaza.chineseradio.controller.RadioService;

/**
 * Test harness: the app as a user has it, in the test's sandbox: the stand-ins running, the main
 * screen up and bound to RadioService, and the system's part played here: the service gets the
 * intents the app starts it with, the main looper runs in real time.
 */
public final class RunningApp {

    public final Application app;
    public final ServiceController<RadioService> service;
    public final MainActivity activity;
    private int startId;

    public RunningApp() throws Exception {
        app = StandIns.start();
        service = Robolectric.buildService(RadioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                service.get().onBind(new Intent(app, RadioService.class)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(200);
    }

    /** Ends the service as the system does when the test ends, which releases the players. */
    public void close() {
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts stand-in channels (id, name) of one group into the channel table, as a sync does, and refreshes the lists. */
    public void addChannels(String category, String... idsAndNames) throws InterruptedException {
        SQLiteDatabase db = AlarmDao.openDatabase(app);
        for (int i = 0; i < idsAndNames.length; i += 2) {
            DataHelper.insertChannel(db, new ContentValues(), new RadioChannel("TW", category, idsAndNames[i],
                    idsAndNames[i + 1], app.getString(R.string.radioserviceServer) + "stream/" + idsAndNames[i] + ".mp3", "N"));
        }
        db.close();
        MainActivity.sendHandlerMessage(0);
        run(100);
    }

    /** Runs the main looper for the given time, handing RadioService the intents sent to it. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, at most 20 s; returns whether it holds. */
    public boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** Waits until RadioApplication's background thread has run what was scheduled, then runs the main looper. */
    public void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        RadioApplication.scheduleBackground(done::countDown, 0L, "test");
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            step();
        }
        run(100);
    }

    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(RadioService.class.getName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        Thread.sleep(10);
    }
}
