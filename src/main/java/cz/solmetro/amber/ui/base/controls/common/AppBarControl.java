/*
 * Control that places a content control under a toolbar and sets that toolbar as the activity's
 * support action bar. App bar features such as the title or the option menu share the same
 * lifecycle as the content. Each lifecycle call goes to every feature first and then to the
 * content.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;

public class AppBarControl implements Control
{
    private final Value<ControlActivityBase> activity;

    private final Iterable<AppBarFeature> features;
    private final Control content;

    public AppBarControl(Value<ControlActivityBase> activity, int titleResId, Control content)
    {
        // Title taken from a string resource resolved through the activity.
        this(activity, new ResourceText(activity::value, titleResId), content);
    }

    public AppBarControl(Value<ControlActivityBase> activity, Text title, Control content)
    {
        // Wraps the title in a single AppBarTitle with an idle watchdog, so the title refreshes
        // only when update() is called.
        this(activity, new IterableOf<>(new AppBarTitle(activity, title, new Watchdog.Idle())), content);
    }

    public AppBarControl(Value<ControlActivityBase> activity, Iterable<AppBarFeature> features, Control content)
    {
        this.activity = activity;
        this.features = features;
        this.content = content;
    }

    /**
     * Features are initialised before the content, letting them register menu callbacks or
     * watchdogs first.
     */
    @Override
    public void init() throws Exception
    {
        for(AppBarFeature feature : features)
            feature.init();
        content.init();
    }

    @Override
    public View view() throws Exception
    {
        // Not cached: each call inflates a new layout and sets its toolbar as the support action
        // bar again.
        ViewGroup group = (ViewGroup)LayoutInflater.from(activity.value()).inflate(R.layout.appbar_control, null);
        activity.value().setSupportActionBar((Toolbar)group.findViewById(R.id.toolbar));

        ViewGroup container = group.findViewById(R.id.container);
        // The content view fills the container in both directions.
        container.addView(content.view(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return group;
    }

    @Override
    public void update() throws Exception
    {
        for(AppBarFeature feature : features)
            feature.update();
        content.update();
    }

    @Override
    public void clear() throws Exception
    {
        for(AppBarFeature feature : features)
            feature.clear();
        content.clear();
    }
}
