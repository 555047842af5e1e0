/*
 * Binds each inventory tuple to a list row showing the inventory's name, store type, recurrence
 * mode and validity range. The row's icon color is chosen from the tuple's activity inventory
 * state, its check permission and the inventory's mandatory flag.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.InventoryTuple;
import cz.solmetro.sfa.entities.InventoryTupleCollection;

public class InventoryTupleAdapter extends ListAdapterBase<InventoryTuple> {
	
	public InventoryTupleAdapter(Context context, InventoryTupleCollection list) {
		super(context, list);
	}
	
	// ---------------------------------------------------------------
	// Provides view
	// ---------------------------------------------------------------

	@Override
	protected int getLayoutResId() {
		return R.layout.inventory_item;
	}

	// ---------------------------------------------------------------
	// View holder
	// ---------------------------------------------------------------

	@Override
	protected Object getNewViewHolderInstance() {
		return new ViewHolder();
	}

	private static class ViewHolder {
		@IView
		ListIcon	imgIcon;
		@IView
		TextView	lblInventoryName;
		@IView
		TextView	lblStoreTypeName;
		@IView
		TextView	lblRecurrenceMode;
		@IView
		TextView	lblValidFromToInfo;
		@IView
		TextView	lblRecurrenceOccuredDate;
	}

	@Override
	protected void updateView(View view, InventoryTuple inventoryTuple, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();

		Inventory inventory = inventoryTuple.getInventory();
		
		holder.lblInventoryName.setText(inventory.getName());
		holder.lblStoreTypeName.setText(inventory.getStoreType().getName());
		holder.lblRecurrenceMode.setText(inventory.getRecurrenceMode().getName());
		holder.lblValidFromToInfo.setText(getValidFromToInfo(inventory));
		// getItemColor returns a color resource id, which is read as a string for the icon.
		holder.imgIcon.setColor(SfaApp.getResString(getItemColor(inventoryTuple)));
	}

	private String getValidFromToInfo(Inventory entity) {
		if (entity == null) return null;

		String from = entity.getValidFrom().toStringFormatted();
		String to = "";
		// Example: with both dates the text is the formatted from date, then " - ", then the
		// formatted to date. With no end date only the from date is shown.
		if (entity.getValidTo() != null) to += " - " + entity.getValidTo().toStringFormatted();

		return from + to;
	}
	
	/**
	 * Rows already tied to an activity inventory are green when FINISHED and orange in any other
	 * state. Otherwise a checkable inventory is red if mandatory and dark blue if not, and one
	 * that cannot be checked uses the plain green resource.
	 */
	private int getItemColor(InventoryTuple inventoryTuple) {
		ActivityInventory ai = inventoryTuple.getActivityInventory();
		
		if (ai != null) {
			return ai.getState().equals(ActivityInventoryState.FINISHED) ? R.color.sfa_green : R.color.sfa_orange;
		} else{
			if (inventoryTuple.getCanBeCheck()){
				return inventoryTuple.getInventory().getIsMandatory()? R.color.sfa_red : R.color.sfa_blue_dark;
			} else{
				return R.color.green;
			}
		}
		
	}
}
