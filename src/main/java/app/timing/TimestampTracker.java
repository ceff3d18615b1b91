package app.timing;

import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

import m2.Allocator;
import q1.HandlerFactory;
import x2.PendingStore;
import z1.ClockSource;

public final class TimestampTracker implements Handler.Callback {

    public final Handler handler;

    public final Allocator allocator;

    public final PendingStore buffer;

    public ClockSource clock;

    public boolean released;

    public boolean running;

    public final ChannelGroups scheduler;

    public boolean paused;

    public final TreeMap<Long, Long> minTimes;

    public TimestampTracker(ClockSource clockSource, ChannelGroups channelTimingScheduler, Allocator allocator) {
        this.clock = clockSource;
        this.scheduler = channelTimingScheduler;
        this.allocator = allocator;
        this.minTimes = new TreeMap<>();
        this.handler = HandlerFactory.createHandler(this);
        this.buffer = new PendingStore();
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (this.released) {
            return true;
        }
        switch (message.what) {
            case 1:
                // Keep the smallest time seen for each track
                TimestampedMessage message2 = (TimestampedMessage) message.obj;
                long time = message2.time;
                long track = message2.track;
                Long currentMinTime = (Long) this.minTimes.get(track);
                if (currentMinTime == null) {
                    this.minTimes.put(track, time);
                } else if (currentMinTime > time) {
                    this.minTimes.put(track, time);
                }
                break;
            default:
                return false;
        }
        return true;
    }

}
