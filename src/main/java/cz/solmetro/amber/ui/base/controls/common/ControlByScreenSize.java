/*
 * Delegates every lifecycle call to one of two controls, picked by the large_layout boolean
 * resource.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public final class ControlByScreenSize implements Control
{
    private final Value<Control> control;

    public ControlByScreenSize(Value<Context> context, Control small, Control large)
    {
        // The choice is cached on first use, so all later calls reach the same control even if
        // resources change.
        this.control = new Cached<>(() -> context.value().getResources().getBoolean(R.bool.large_layout) ? large : small);
    }

    @Override
    public void init() throws Exception
    {
        control.value().init();
    }

    @Override
    public View view() throws Exception
    {
        return control.value().view();
    }

    @Override
    public void update() throws Exception
    {
        control.value().update();
    }

    @Override
    public void clear() throws Exception
    {
        control.value().clear();
    }
}
