/*
 * Checks that RadioApplication.scheduleBackground runs tasks in order of their due time rather
 * than the order they were submitted, and runs all of them on a single thread.
 */
package tw.com.privaza.chineseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioApplicationTest {

    @Test
    public void backgroundTasksRunInTheOrderTheyAreDueOnOneThread() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // Submitted first but due at 150 ms, so it must come after the three tasks with no delay.
        RadioApplication.scheduleBackground(() -> order.add("later"), 150, "later");
        for (String name : new String[] {"first", "second", "third"}) {
            RadioApplication.scheduleBackground(() -> {
                order.add(name);
                threads.add(Thread.currentThread());
            }, 0L, name);
        }
        // Due at 300 ms, after every other task; counting down lets the await return and the order
        // be checked.
        RadioApplication.scheduleBackground(done::countDown, 300, "done");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "second", "third", "later"), order);
        // Each task with no delay recorded its thread, so one distinct thread means one worker
        // served them all.
        assertEquals(1, threads.stream().distinct().count());
    }
}
