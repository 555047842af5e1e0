/*
 * A list item control that places the wrapped item's view in the origin container of an inflated
 * row and adds each action control's view, sized to wrap content, to the actions container. view()
 * gives the row root an id from ControlId. update uses that id to find the row inside whatever
 * view it receives, then updates the wrapped control with the origin container and every action
 * with the actions container, each with the same entity and position.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;

public final class BusinessCaseActionBarListItemControl<ENTITY> implements ListItemControl<ENTITY> {

	private final ListItemControl<ENTITY> origin;
	private final Iterable<ListItemControl<ENTITY>> actions;
	private final Value<Integer> controlId;

	public BusinessCaseActionBarListItemControl(final ListItemControl<ENTITY> origin
            , final Iterable<ListItemControl<ENTITY>> actions) {
		this.origin = origin;
		this.actions = actions;
		// A single id per instance, set on each row root, lets update locate its own row even when
		// it is handed an enclosing view.
		this.controlId = new ControlId();
	}

	@Override
	public View view(final ViewGroup parent) throws Exception {
		final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.business_case_action_bar_list_item_control, parent, false);
		view.setId(this.controlId.value());
		((ViewGroup) view.findViewById(R.id.origin)).addView(this.origin.view((ViewGroup) view.findViewById(R.id.origin)));
		final ViewGroup actionsView = (ViewGroup) view.findViewById(cz.solmetro.amber.R.id.actions);
		for (ListItemControl<ENTITY> action : this.actions) {
			// Each action's view is created with the row root as its parent argument, but is added
			// to the actions container.
			final View actionView = action.view(view);
			actionView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT
			));
			actionsView.addView(actionView);
		}
		return view;
	}

	@Override
	public void update(final View view, final ENTITY entity, final int position) throws Exception {
		// The lookup goes by this instance's id, so the view passed in may be the row itself or
		// any ancestor that contains it.
		final View dataView = view.findViewById(this.controlId.value());
		this.origin.update(dataView.findViewById(R.id.origin), entity, position);
		final ViewGroup actionsView = (ViewGroup) dataView.findViewById(cz.solmetro.amber.R.id.actions);
		for (ListItemControl<ENTITY> action : this.actions) {
			// Every action gets the same actions container, so each must find its own child inside
			// it.
			action.update(actionsView, entity, position);
		}
	}

}
