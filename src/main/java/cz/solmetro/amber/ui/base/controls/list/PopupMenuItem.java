/*
 * Describes one entry of a popup menu for a given entity. addTo adds a menu item with this entry's
 * id and title, applies the state computed for that entity, and binds a click listener that runs
 * the action on the same entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.Menu;
import android.view.MenuItem;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class PopupMenuItem<ENTITY> {
    private final Value<Integer> id = new ControlId();
    private final Text title;
    private final Function<ENTITY, ControlState> state;
    private final Procedure<ENTITY> action;

    public PopupMenuItem(Text title, Function<ENTITY, ControlState> state, Procedure<ENTITY> action) {
        this.title = title;
        this.state = state;
        this.action = action;
    }

    public void addTo(Menu menu, ENTITY entity) throws Exception {
        MenuItem item = menu.add(Menu.NONE, this.id.value(), Menu.NONE, this.title.asString());
        this.state.apply(entity).update(item);
        // A failing action is logged, not thrown, and the listener still returns true, which tells
        // the menu the click was handled.
        item.setOnMenuItemClickListener(target -> {
            try {
                action.execute(entity);
            } catch (Exception error) {
                LogMessage.logException(error);
            }
            return true;
        });
    }
}
