// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.timers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls the listener's onTimer on the timer's own daemon thread, first after delay ms and then
 * every period ms. Starting a running timer starts it over.
 */
public class TimerEx {

    private Timer timer = null;

    /** fixedRate keeps the ticks on the clock; otherwise each waits period ms after the last one. */
    public synchronized void start(final Timezable listener, long delay, long period, boolean fixedRate) {
        stop();
        timer = new Timer("TimerEx", true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                listener.onTimer(TimerEx.this);
            }
        };
        if (fixedRate) timer.scheduleAtFixedRate(task, delay, period);
        else timer.schedule(task, delay, period);
    }

    public void start(Timezable listener, long delay, long period) {
        start(listener, delay, period, false);
    }

    public void start(Timezable listener, long period) {
        start(listener, period, period, false);
    }

    public synchronized void stop() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    /** 1 while running, 0 when stopped. */
    public synchronized int getStatus() {
        return timer == null ? 0 : 1;
    }
}
