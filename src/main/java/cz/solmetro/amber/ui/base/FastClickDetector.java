/*
 * Debounces clicks with the monotonic elapsed-realtime clock, which wall-clock changes do not
 * affect.
 */
package cz.solmetro.amber.ui.base;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a deliberate one: a click within the interval after the previous
 * accepted click counts as fast and should be ignored.
 */
public class FastClickDetector {

    private static final long DEFAULT_INTERVAL_MS = 600;

    private final long interval;
    /**
     * Starts far in the past, so the first click is never fast. Using half of MIN_VALUE keeps now
     * - lastClick from overflowing.
     */
    private long lastClick = Long.MIN_VALUE / 2;

    public FastClickDetector() {
        this(DEFAULT_INTERVAL_MS);
    }

    public FastClickDetector(long intervalMs) {
        this.interval = intervalMs;
    }

    /**
     * Only an accepted (not fast) click restarts the interval, so steady tapping still gets
     * through once per interval.
     */
    public boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // With 600 ms and a click accepted at 1000, a click at 1500 is fast and is not recorded,
        // while a click at 1600 is accepted.
        if (now - lastClick < interval) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
