/*
 * Picks one of two controls using the large_layout boolean resource, then forwards init, view,
 * update and clear to it. The choice sits in a lambda inside Cached. The context is therefore not
 * read at construction, only when a method first asks for the control.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;

public final class ControlByScreenSize implements Control
{
    private final Value<Control> control;

    public ControlByScreenSize(Value<Context> context, Control small, Control large)
    {
        this.control = new Cached<>(() -> {
            // Returns the small control when large_layout is false and the large one otherwise.
            if(!context.value().getResources().getBoolean(R.bool.large_layout))
                return small;

                return large;
        });
    }

    @Override
    public void init() throws Exception
    {
        this.control.value().init();
    }

    @Override
    public View view() throws Exception
    {
        return this.control.value().view();
    }

    @Override
    public void update() throws Exception
    {
        this.control.value().update();
    }

    @Override
    public void clear() throws Exception
    {
        this.control.value().clear();
    }
}
