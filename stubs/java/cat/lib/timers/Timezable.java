package cat.lib.timers;

/**
 * Replacement for the cat.lib utility library that the code imports (not available here): what a
 * TimerEx calls on each tick.
 */
public interface Timezable {
    void onTimer(TimerEx sender);
}
