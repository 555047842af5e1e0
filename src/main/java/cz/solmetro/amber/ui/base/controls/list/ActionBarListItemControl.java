/*
 * Wraps a list row with a strip of action controls that is shown only while the row's position is
 * selected. view builds the container from a layout, places the wrapped row in the origin slot,
 * and adds every action group to the actions slot with spacers between groups. update refreshes
 * the row and, for a selected position, the actions; it then hides the strip if no action stayed
 * visible. The same controlId links the container made in view to the lookup in update.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.procedure.OneTimeProcedure;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.Iterator;

public final class ActionBarListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Value<Integer> controlId = new ControlId();

    private final ActionBarPreparedListItemControl<ENTITY> origin;

    private final Function<Integer, Boolean> isSelected;
    /**
     * Runs at the start of each view call. The list-view constructor uses it to switch on a choice
     * mode, and the selection-function constructor passes a no-op.
     */
    private final Procedure<Void> init;

    /**
     * Action groups in order, left then right; a spacer goes between consecutive groups.
     */
    private final Iterable<Iterable<ListItemControl<ENTITY>>> actions;

    public ActionBarListItemControl(
            ActionBarPreparedListItemControl<ENTITY> origin,
            Value<AbsListView> listView,
            Iterable<ListItemControl<ENTITY>> leftActions,
            Iterable<ListItemControl<ENTITY>> rightActions) {
        // Selection is read from the list's checked state, which Android reports only while a
        // choice mode is set. That is why the setup, wrapped in OneTimeProcedure, switches
        // CHOICE_MODE_NONE to CHOICE_MODE_SINGLE.
        this(
                origin,
                position -> listView.value().isItemChecked(position),
                new OneTimeProcedure<>(unused -> {
                    if (listView.value().getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
                        listView.value().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    }
                }),
                new IterableOf<>(leftActions, rightActions));
    }

    public ActionBarListItemControl(
            ActionBarPreparedListItemControl<ENTITY> origin,
            Function<Integer, Boolean> isSelected,
            Iterable<ListItemControl<ENTITY>> leftActions,
            Iterable<ListItemControl<ENTITY>> rightActions) {
        this(
                origin,
                isSelected,
                unused -> {
                },
                new IterableOf<>(leftActions, rightActions));
    }

    private ActionBarListItemControl(
            ActionBarPreparedListItemControl<ENTITY> origin,
            Function<Integer, Boolean> isSelected,
            Procedure<Void> init,
            Iterable<Iterable<ListItemControl<ENTITY>>> actions) {
        this.origin = origin;
        this.isSelected = isSelected;
        this.init = init;
        this.actions = actions;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        this.init.execute(null);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.action_bar_list_item_control, parent, false);
        container.setId(this.controlId.value());
        ViewGroup origin = container.findViewById(R.id.origin);
        origin.addView(this.origin.view(origin));
        ViewGroup actions = container.findViewById(R.id.actions);
        // The strip's horizontal padding follows the margins the wrapped row reports for this
        // context. DefaultActionBarPreparedListItemControl reports 0 for both.
        actions.setPadding(this.origin.leftMargin(parent.getContext()), 0, this.origin.rightMargin(parent.getContext()), 0);
        Iterator<Iterable<ListItemControl<ENTITY>>> iterator = this.actions.iterator();
        while (iterator.hasNext()) {
            for (ListItemControl<ENTITY> action : iterator.next()) {
                View view = action.view(actions);
                // Each action is 56 dp wide and fills the strip's height.
                view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(parent.getContext(), 56), ViewGroup.LayoutParams.MATCH_PARENT));
                actions.addView(view);
            }
            if (iterator.hasNext()) {
                // Tagged spacer between action groups; ignored when deciding visibility
                View space = new View(parent.getContext());
                // Width 0 with weight 1 lets the spacer take all leftover width in the strip. With
                // two groups, the left actions therefore sit at the start and the right ones at
                // the end.
                space.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                space.setTag(R.id.action_bar_list_item_control_space_tag_key, new Object());
                actions.addView(space);
            }
        }
        return container;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        View container = view.findViewById(this.controlId.value());
        this.origin.update(container.findViewById(R.id.origin), entity, position);
        ViewGroup actions = container.findViewById(R.id.actions);
        // Actions are updated only for the selected position; other positions skip that work and
        // just hide the strip.
        if (this.isSelected.apply(position)) {
            Iterator<Iterable<ListItemControl<ENTITY>>> iterator = this.actions.iterator();
            while (iterator.hasNext()) {
                for (ListItemControl<ENTITY> action : iterator.next()) {
                    action.update(actions, entity, position);
                }
            }
            // Each action may hide itself during its update. The strip is shown only if at least
            // one child that is not a spacer is not GONE; if every action hid itself, only the
            // spacer counts as left and the strip becomes GONE.
            boolean visible = false;
            for (int i = 0; i < actions.getChildCount(); i++) {
                if (actions.getChildAt(i).getTag(R.id.action_bar_list_item_control_space_tag_key) == null && actions.getChildAt(i).getVisibility() != View.GONE) {
                    visible = true;
                    break;
                }
            }
            actions.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            // This is needed because a recycled row view may still show the strip from a position
            // that was selected before.
            actions.setVisibility(View.GONE);
        }
    }
}
