/*
 * Binds a list of inventories to rows of an Android list. Each row is inflated once and then
 * reused through a view holder kept in the view's tag. getView fills the name, store type,
 * recurrence mode and validity range straight away and colours the icon by whether the inventory
 * is mandatory. It then starts an InventoryAsyncTask that later fills the completion counts, the
 * recurrence date and the final icon colour. setItems swaps the whole list and triggers a redraw.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Inventory;

import java.util.List;

public class InventoryAdapter extends BaseAdapter
{			
	private LayoutInflater inflater;
	private FragmentActivity fragmentActivity;
	private List<Inventory> items;
	
	/**
	 * The activity reference is kept only when the context is a FragmentActivity; otherwise it
	 * stays null and is still handed to every row's background task.
	 */
	public InventoryAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		
		if (context instanceof FragmentActivity)
			fragmentActivity = (FragmentActivity) context;
	}
	@Override
	public int getCount()
	{
		// Before setItems is called the list is null, so the adapter reports zero rows instead of
		// throwing.
		return items == null ? 0 : items.size();
	}
	@Override
	public Inventory getItem(int position)
	{
		return items.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Replaces the list reference and asks the attached view to rebuild its rows.
	 */
	public void setItems(List<Inventory> items)
	{
		this.items = items;
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		ViewHolder holder;
		// A null view means no recycled row is available, so the layout is inflated and its child
		// views are looked up once and cached in the holder.
		if (view == null) {
			view = inflater.inflate(R.layout.inventory_item, parent, false);
			holder = new ViewHolder();
			holder.icon = view.findViewById(R.id.imgIcon);
			holder.lblInventoryName = view.findViewById(R.id.lblInventoryName);
			holder.lblComplationInfo = view.findViewById(R.id.lblComplationInfo);
			holder.lblStoreTypeName = view.findViewById(R.id.lblStoreTypeName);
			holder.lblRecurrenceMode = view.findViewById(R.id.lblRecurrenceMode);
			holder.lblValidFromToInfo = view.findViewById(R.id.lblValidFromToInfo);
			holder.lblRecurrenceOccuredDate = view.findViewById(R.id.lblRecurrenceOccuredDate);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();		
		
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		
		// The holder's position must be set before the task starts: the task compares it with the
		// position it was created for and drops its result if the row has since been reused for
		// another item.
		holder.position = position;

		Inventory item = items.get(position);
		
		// Provisional colour, red for mandatory and light blue otherwise, shown until the task
		// replaces it with the colour from the completion data.
		holder.icon.setColor(SfaApp.getResString(item.getIsMandatory() ? R.color.sfa_red : R.color.sfa_blue_light));
		
		// Runs on the thread pool executor so that tasks for several rows load in parallel rather
		// than one after another.
		new InventoryAsyncTask(fragmentActivity, position, holder, item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
		
		holder.lblInventoryName.setText(item.getName());
		holder.lblStoreTypeName.setText(item.getStoreType().getNameTranslated());
		holder.lblRecurrenceMode.setText(item.getRecurrenceMode().getName());
		holder.lblValidFromToInfo.setText(getValidFromToInfo(item));
		
		return view;
	}
	
	/**
	 * Builds the validity text: with start A and end B it gives "A - B", and without an end only
	 * "A", each part in the format toStringFormatted produces.
	 */
	private String getValidFromToInfo(Inventory inventory)
	{
		if (inventory == null)
			return null;
		
		String result = inventory.getValidFrom().toStringFormatted();
		result += inventory.getValidTo() != null ? " - " + inventory.getValidTo().toStringFormatted() : "";
		return result;
	}
	private static class ViewHolder implements InventoryAsyncTask.ViewHolder
	{
		public int position;
		public TextView lblInventoryName;
		public TextView lblComplationInfo;
		public TextView lblStoreTypeName;
		public TextView lblRecurrenceMode;
		public TextView lblValidFromToInfo;	
		public TextView lblRecurrenceOccuredDate;
		public ListIcon icon;
		
		@Override
		public int getPosition()
		{
			return this.position;
		}
		@Override
		public TextView getlblComplationInfo()
		{
			return this.lblComplationInfo;
		}
		@Override
		public TextView getlblRecurrenceOccuredDate()
		{
			return lblRecurrenceOccuredDate;
		}
		@Override
		public ListIcon getIcon()
		{
			return this.icon;
		}
	}

}
