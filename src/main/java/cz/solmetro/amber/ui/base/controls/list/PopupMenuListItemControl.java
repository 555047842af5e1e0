/*
 * Wraps a list item control in a layout with a popup trigger, building a fresh PopupMenu from the
 * PopupMenuItem entries on each click. view inflates the layout, gives its root an id and adds the
 * origin's view to the origin container; update finds that root, updates the origin with it and
 * rebinds the trigger to the current entity. The reported right margin grows to leave room beside
 * the origin.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

public final class PopupMenuListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY> {
    private final ActionBarPreparedListItemControl<ENTITY> origin;
    private final Iterable<PopupMenuItem<ENTITY>> items;
    private final Value<Integer> controlId = new ControlId();

    @SafeVarargs
    public PopupMenuListItemControl(ListItemControl<ENTITY> origin, PopupMenuItem<ENTITY>... items) {
        // A plain ListItemControl is wrapped in DefaultActionBarPreparedListItemControl so it can
        // report the margins the other constructors require.
        this(new DefaultActionBarPreparedListItemControl<>(origin), items);
    }

    @SafeVarargs
    public PopupMenuListItemControl(ActionBarPreparedListItemControl<ENTITY> origin, PopupMenuItem<ENTITY>... items) {
        this(origin, new IterableOf<>(items));
    }

    public PopupMenuListItemControl(ActionBarPreparedListItemControl<ENTITY> origin, Iterable<PopupMenuItem<ENTITY>> items) {
        this.origin = origin;
        this.items = items;
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.popup_menu_list_item_control, container, false);
        itemView.setId(this.controlId.value());
        ((ViewGroup)itemView.findViewById(R.id.origin)).addView(this.origin.view(container));
        return itemView;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        final View itemView = view.findViewById(this.controlId.value());
        this.origin.update(itemView, entity, position);
        // The listener is replaced on every update, so on a recycled row the menu acts on the
        // entity bound last, not the one the row was first built for.
        itemView.findViewById(R.id.popup).setOnClickListener(target -> {
            final PopupMenu menu = new PopupMenu(view.getContext(), target);
            for (PopupMenuItem<ENTITY> item : this.items) {
                try {
                    // An entry that fails to add is logged and skipped, so the menu still shows
                    // the others.
                    item.addTo(menu.getMenu(), entity);
                } catch (Exception error) {
                    LogMessage.logException(error);
                }
            }
            menu.show();
        });
    }

    @Override
    public int leftMargin(Context context) throws Exception {
        return this.origin.leftMargin(context);
    }

    @Override
    public int rightMargin(Context context) throws Exception {
        // Adds a fixed 28 dp, converted to pixels for this context, on top of the origin's own
        // right margin.
        return ScreenUtils.dpToPixels(context, 28) + this.origin.rightMargin(context);
    }
}
