/*
 * App bar feature that sets the activity title from a Text. It refreshes when update() is called
 * and also whenever its watchdog announces a change.
 */
package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.controls.Watchdog;

public class AppBarTitle implements AppBarFeature
{
    private final Value<ControlActivityBase> activity;

    private final Text title;

    private final Watchdog watchdog;

    public AppBarTitle(Value<ControlActivityBase> activity, int titleResId)
    {
        // Resource titles use an idle watchdog, so they change only through update().
        this(activity, new ResourceText(activity::value, titleResId), new Watchdog.Idle());
    }

    public AppBarTitle(Value<ControlActivityBase> activity, Text title, Watchdog watchdog)
    {
        this.activity = activity;
        this.title = title;
        this.watchdog = watchdog;
    }

    @Override
    public void init() throws Exception
    {
        // Hands the watchdog a callback to update(), so an announced change sets the title again.
        watchdog.watch(this::update);
    }

    @Override
    public void update() throws Exception
    {
        activity.value().setTitle(title.asString());
    }

    @Override
    public void clear() throws Exception
    {

    }
}
