/*
 * Backs the SKU list with the SKUs that match a filter for one activity inventory, and remembers
 * the selected SKU by its id instead of by its row. setActivityInventory must run before any row
 * is read, because getItem and setSelectedItem(int) index into a list that is filled only there,
 * while getCount treats a missing list as empty.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.List;
import java.util.UUID;

public class ActivityInventorySkuListAdapter extends BaseAdapter
{

	private LayoutInflater _inflater;
	private List<Sku> _items;
	private UUID _selectedItem;
	
	public ActivityInventorySkuListAdapter(Context context)
	{
		_inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return _items == null ? 0 : _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public UUID getSelectedItem()
	{
		return _selectedItem;
	}
	
	public void setSelectedItem(int position)
	{
		_selectedItem = _items.get(position).getId();
	}
	
	/**
	 * Used by scanning; the id does not have to be in the current list.
	 */
	public void setSelectedItem(UUID id)
	{
		_selectedItem = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view;
        if (convertView == null) {
            view = _inflater.inflate(R.layout.activity_inventory_sku_list_item, parent, false);

            holder = new ViewHolder();

            holder.skuName = (TextView) view.findViewById(R.id.sku_name);
            holder.skuCategory = (TextView) view.findViewById(R.id.sku_category);
            holder.skuCode = (TextView) view.findViewById(R.id.sku_code);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Rows alternate backgrounds: positions 0 and 2 get the even selector, and 1 and 3 get the
        // odd one.
        view.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        
        Sku item = (Sku)getItem(position);
        holder.skuName.setText(item.getName());
        holder.skuCategory.setText(item.getCategoryWithParentText());
        holder.skuCode.setText(item.getCode());
        
        return view;
	}

	private static class ViewHolder {
		TextView skuName;
		TextView skuCategory;
		TextView skuCode;
	}

	/**
	 * The given filter is changed in place, so the caller's filter object keeps the forced active
	 * state and any inventory restriction afterwards. When the inventory allows out-of-scope SKUs,
	 * or when there is no inventory, the list is not limited to that inventory.
	 */
	public void setActivityInventory(ActivityInventory activityInventory, SkuFilter filter) {
		Inventory inventory = activityInventory.getInventory();

		if(filter == null) {
			filter = new SkuFilter();
		}

		filter.state = EntityState.Active;
		if(inventory != null && !inventory.getIsOutOfScopeSkusEnabled()) {
			filter.inventoryId = inventory.getId();
		}

		_items = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
		// Refreshes the ListView after the items are replaced.
		notifyDataSetChanged();
	}

}
