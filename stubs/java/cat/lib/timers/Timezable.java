// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.timers;

/**
 * What a TimerEx calls on each tick.
 */
public interface Timezable {
    void onTimer(TimerEx sender);
}
