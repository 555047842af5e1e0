/*
 * Base for controls that forward init, view, update and clear unchanged to the wrapped control.
 * Subclasses such as CaptionControl and ButtonBarControl only choose the wrapped control in their
 * constructors.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.ui.base.controls.Control;

public abstract class ControlWrap implements Control
{
    private final Control origin;

    public ControlWrap(Control origin)
    {
        this.origin = origin;
    }

    @Override
    public void init() throws Exception
    {
        this.origin.init();
    }

    @Override
    public View view() throws Exception
    {
        return this.origin.view();
    }

    @Override
    public void update() throws Exception
    {
        this.origin.update();
    }

    @Override
    public void clear() throws Exception
    {
        this.origin.clear();
    }
}
