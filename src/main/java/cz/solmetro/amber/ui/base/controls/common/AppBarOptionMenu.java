/*
 * App bar feature that shows user actions as option menu items. Each action gets a generated view
 * id, and the items are added empty when the menu is created. When the menu is prepared, each item
 * is filled in through the action's arrangement. The watchdog and update() invalidate the menu so
 * that preparation runs again.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.function.Cached;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.controls.Watchdog;

import java.util.Map;

public class AppBarOptionMenu implements AppBarFeature
{
    private final Value<ControlActivityBase> activity;

    private final Map<UserAction, Integer> actions;
    private final UserAction.Arrangement<MenuItem> arrangement;

    private final Watchdog watchdog;

    public AppBarOptionMenu(Value<ControlActivityBase> activity, Iterable<UserAction> actions, Watchdog watchdog)
    {
        this.activity = activity;
        // Builds the action-to-id map once at construction, with each id generated through
        // View.generateViewId.
        this.actions = new MapOf<>(new Mapped<>(new Cached<UserAction, MapEntry<UserAction, Integer>>(action ->
                new MapEntry<>(action, View.generateViewId())), actions));
        this.arrangement = new OptionMenuArrangement();
        this.watchdog = watchdog;
    }

    @Override
    public void init() throws Exception
    {
        // Asynchronous changes reported by the watchdog invalidate the menu, which makes the
        // prepare callback refresh the items.
        watchdog.watch(this::update);

        // Both callbacks are registered during init, so they only act on menus created or prepared
        // after init has run.
        activity.value().addOnCreateOptionsMenuProcs(menu ->
        {
            // Items start with an empty title and order 0; their real appearance is set in the
            // prepare pass.
            for(int actionId : actions.values())
                menu.add(Menu.NONE, actionId, 0, "");
        });

        activity.value().addOnPrepareOptionsMenuProcs(menu ->
        {
            for(Map.Entry<UserAction, Integer> action : actions.entrySet())
                action.getKey().arrange(arrangement).update(menu.findItem(action.getValue()));
        });
    }

    @Override
    public void update() throws Exception
    {
        activity.value().invalidateOptionsMenu();
    }

    @Override
    public void clear() throws Exception
    {

    }
}
