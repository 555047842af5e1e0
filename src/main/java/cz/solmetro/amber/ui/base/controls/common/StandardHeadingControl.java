/*
 * Attaches a fixed heading Text to an existing Control and passes each lifecycle call and view()
 * straight to that control, which lets TabControl read a tab title from the same object that
 * supplies the page.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.ui.base.controls.Control;

public final class StandardHeadingControl implements HeadingControl {

    private final Text heading;
    private final Control control;

    public StandardHeadingControl(Text heading, Control control) {
        this.heading = heading;
        this.control = control;
    }

    @Override
    public Text heading() {
        return heading;
    }

    @Override
    public void init() throws Exception {
        control.init();
    }

    @Override
    public View view() throws Exception {
        return control.view();
    }

    @Override
    public void update() throws Exception {
        control.update();
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
