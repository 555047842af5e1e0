/*
 * Wraps a control in a full-size FrameLayout and shows or hides that frame according to a boolean
 * value. It refreshes the inner control only while the frame is not gone. The frame is built
 * lazily from the origin's view when first requested, and init and clear go straight to the
 * origin.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class VisibilitableControl implements Control
{
    private final Control origin;
    private final Value<View> view;
    private final Value<ControlState> state;

    public VisibilitableControl(Value<Context> context, Control origin, Value<Boolean> visible)
    {
        this.origin = origin;
        // The visible value feeds ControlState.EnabledHidden2, whose update is applied to the
        // frame in update.
        this.state = new ControlState.EnabledHidden2(visible);

        this.view = new Cached<>(()-> {
            // MATCH_PARENT in both directions makes the origin's view fill the frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = new FrameLayout(context.value());
            frameLayout.addView(origin.view(), layoutParams);
            return frameLayout;
        });
    }

    @Override
    public void init() throws Exception
    {
        this.origin.init();
    }

    @Override
    public View view() throws Exception
    {
        return this.view.value();
    }

    @Override
    public void update() throws Exception
    {
        View view = this.view.value();
       // The state is applied first, so the visibility check below sees the current value of
       // visible.
       this.state.value().update(view);

       // A GONE frame skips the origin's update, while an INVISIBLE or VISIBLE frame still updates
       // it.
       if(view.getVisibility() != View.GONE)
        {
            this.origin.update();
        }
    }

    @Override
    public void clear() throws Exception
    {
        this.origin.clear();
    }
}
