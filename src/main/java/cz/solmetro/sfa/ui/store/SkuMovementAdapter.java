/*
 * Turns a list of SKU movements into list rows, reusing row views through a cached ViewHolder.
 * Each row shows the reason, the source and target store names, the start and finish times, the
 * purpose with a state label and a colour icon. The price is shown only for compensation
 * movements. setItems replaces the list and redraws it. Until it is called, the adapter reports
 * zero rows.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStore;

import java.text.DateFormat;
import java.util.List;

public class SkuMovementAdapter extends BaseAdapter {
	private List<SkuMovement> items;	
	private LayoutInflater inflater;
	
	/**
	 * Caches the row's child views in the view tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView reason;
		public TextView purposeState;
		public TextView startDate;
		public TextView finishDate;
		public TextView amounts;
		public TextView store;
		
		public ListIcon imgIcon;
	}

	/**
	 * Creates an instance of SkuMovementAdapter
	 */
	public SkuMovementAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Get size of items
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Get item at index
	 */
	@Override
	public SkuMovement getItem(int index) {
		// Throws if called before setItems, because items is still null then.
		return this.items.get(index);
	}
	
	/**
	 * Set items of adapter
	 * @param items {@link java.util.List}
	 */
	public void setItems(List<SkuMovement> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int index) {
		// The list position serves as the id, so ids are not stable when the list is replaced.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.sku_movement_item, parent, false);
			
			holder = new ViewHolder();
			holder.reason = (TextView) convertView.findViewById(R.id.lblReason);
			holder.amounts = (TextView) convertView.findViewById(R.id.lblAmounts);
			holder.startDate = (TextView) convertView.findViewById(R.id.lblStartDate);
			holder.finishDate = (TextView) convertView.findViewById(R.id.lblFinishDate);
			holder.purposeState = (TextView) convertView.findViewById(R.id.lblState);
			holder.store = (TextView) convertView.findViewById(R.id.lblPurpose);
			holder.imgIcon = (ListIcon) convertView.findViewById(R.id.imgIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Even and odd rows get different background selectors; a recycled view has its background
		// reset each time.
		if (index % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_selector_even);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
		}
		
		SkuMovement item = this.items.get(index);
		holder.reason.setText(item.getReason().getName());
		// The total price is shown only when the purpose is ForCompensation; otherwise the text is
		// cleared, so a recycled row keeps no old price.
		holder.amounts.setText(CatalogContainer.SkuStoreItemPurposes.ForCompensation.equals(item.getPurposeId()) ? TextUtils.formatPriceWithCurrency(item.getTotalPrice()) : "");
		holder.store.setText(getSourceTagretStoreName(item.getSourceStore(), item.getTargetStore()));
		holder.startDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(item.getStartDateTime()));
		holder.finishDate.setText(item.getFinishDateTime() != null ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(item.getFinishDateTime()) : "");
		// For a FOR_NEXT_TIME movement the label uses the next-time state instead of the normal
		// state, e.g. "purpose name - next-time state name".
		holder.purposeState.setText(String.format("%1$s - %2$s", item.getPurpose().getName(), item.getType().equals(SkuMovementType.FOR_NEXT_TIME) ? item.getNextTimeState().getName(convertView.getContext()) : item.getState().getName(convertView.getContext())));
		holder.imgIcon.setVisibility(View.VISIBLE);
		// The icon colour always follows getState(), even when the label shows the next-time
		// state.
		holder.imgIcon.setColor(item.getState().getColor());
		
		return convertView;
	}
	
	private String getSourceTagretStoreName(SkuStore sourceStore, SkuStore targetStore) {
		// Shows "source > target", with "-" for a missing store, e.g. a movement with no source
		// store shows "- > target name".
		return String.format("%1$s > %2$s", sourceStore != null ? sourceStore.getName() : "-",  targetStore != null ? targetStore.getName() : "-");
	}
}
