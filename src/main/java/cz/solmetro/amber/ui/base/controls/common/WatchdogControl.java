/*
 * Decorates a Control so that a Watchdog can trigger its update, while every other call goes
 * straight to the wrapped control.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;

public class WatchdogControl implements Control {

    private final Control origin;
    private final Watchdog watchdog;

    public WatchdogControl(Control origin, Watchdog watchdog) {
        this.origin = origin;
        this.watchdog = watchdog;
    }

    @Override
    public void init() throws Exception {
        this.origin.init();
        // The origin is initialised before its update method is handed to the watchdog as a
        // callback.
        this.watchdog.watch(this.origin::update);
    }

    @Override
    public View view() throws Exception {
        return this.origin.view();
    }

    @Override
    public void update() throws Exception {
        this.origin.update();
    }

    @Override
    public void clear() throws Exception {
        this.origin.clear();
    }
}
