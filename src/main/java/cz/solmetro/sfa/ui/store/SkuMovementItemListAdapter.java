/*
 * A list adapter that renders SkuMovementItem rows, reusing row views through a ViewHolder stored
 * in each view's tag. Each row shows either the SKU name or, after showCustomer, the customer
 * behind the movement's target or source store. Every row also shows the code, purpose, reason,
 * start date, a signed amount, a particular-item icon and an SKU thumbnail. setItems replaces the
 * list and refreshes it, and setSourceStoreId decides which rows show negated amounts. Customers
 * and photo blobs are loaded through DAOs while each row is bound.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.base.SkuMovementItemBase;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.List;
import java.util.UUID;

public class SkuMovementItemListAdapter extends BaseAdapter
{	
	private List<SkuMovementItem> items;
	/**
	 * A one-way switch: showCustomer sets it, and no method clears it.
	 */
	private boolean _showCustomer = false;
	/**
	 * Created lazily the first time a row with a customer store is bound.
	 */
	private CustomerAddressFormatter _addressFormatter = null;
	private LayoutInflater inflater;
	private DateTimeFormatter _dateFormatter;
	/**
	 * Rows whose movement leaves this store show their amount negated.
	 */
	private UUID _sourceStoreId = null;

	public SkuMovementItemListAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		this._dateFormatter = new DateTimeFormatter("");
	}

	public void showCustomer()
	{
		_showCustomer = true;
	}
	
	public int getCount()
	{
		// A null list counts as empty, so the adapter can be attached before setItems is called.
		if (items == null) { return 0; }
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// The position is used as the id, so ids are not stable across setItems.
		return position;
	}

	private static class ViewHolder
	{
		TextView name;
		TextView code;
		TextView purpose;
		TextView reason;
		TextView amount;
		TextView date;
		ImageView image;
		ListIcon icon;
	}

	public void setItems(List<SkuMovementItem> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;

		// A row is inflated only when no recycled view is offered. The holder saved in the tag
		// spares later calls from repeating findViewById.
		if (view == null)
		{
			view = inflater.inflate(R.layout.movement_item_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = ((TextView) view.findViewById(R.id.name));
			holder.code = ((TextView) view.findViewById(R.id.code));
			holder.date = ((TextView) view.findViewById(R.id.date));
			holder.purpose = ((TextView) view.findViewById(R.id.purpose));
			holder.amount = ((TextView) view.findViewById(R.id.amount));
			holder.icon = (ListIcon) view.findViewById(R.id.icon);
			holder.reason = (TextView) view.findViewById(R.id.reason);
			holder.image = ((ImageView) view.findViewById(R.id.image));
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		// The background alternates by position: rows 0, 2, 4 use the even selector and rows 1, 3
		// use the odd one.
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		SkuMovementItem item = items.get(position);
		if (_showCustomer)
		{
			 // The target store is checked first, so when both stores are customer stores, the
			 // target's customer is shown.
			 if (item.getSkuMovement().getTargetStore() != null && item.getSkuMovement().getTargetStore().getTypeId().equals(CatalogContainer.SkuStoreTypes.CUSTOMER))
			 {
				 Customer c = SfaApp.getInstance().getDao(Customer.class).load(item.getSkuMovement().getTargetStore().getOwnerId());
				 if (c != null)
				 {
					 if (_addressFormatter == null)	_addressFormatter = new CustomerAddressFormatter();
					 holder.name.setText(c.getName() + ", " + _addressFormatter.format(view.getContext(), c));
				 }
				 else
				 {
					 // A "?" marks a customer store whose owner could not be loaded.
					 holder.name.setText("?");
				 }
			 }
			 else if (item.getSkuMovement().getSourceStore() != null && item.getSkuMovement().getSourceStore().getTypeId().equals(CatalogContainer.SkuStoreTypes.CUSTOMER))
			 {
				 Customer c = SfaApp.getInstance().getDao(Customer.class).load(item.getSkuMovement().getSourceStore().getOwnerId());
				 if (c != null)
				 {
					 if (_addressFormatter == null)	_addressFormatter = new CustomerAddressFormatter();
					 holder.name.setText(c.getName() + ", " + _addressFormatter.format(view.getContext(), c));
				 }
				 else
				 {
					 holder.name.setText("?");
				 }
			 }
			 else
			 {
				 // When neither store is a customer store, the personal_store label is shown.
				 holder.name.setText(R.string.personal_store);
			 }
		}
		else
		{
			holder.name.setText(item.getSku().getName());
		}
		
		// The inventory number is appended only for particular items that have a non-empty one.
		// For example, code "A1" and number "77" give "A1 / 77".
		if (item.getIsParticularItem() && !item.getInventoryNumber().isEmpty())
			holder.code.setText(item.getSku().getCode() + " / " + item.getInventoryNumber());
		else
			holder.code.setText(item.getSku().getCode());
		
		holder.purpose.setText(item.getSkuMovement().getPurpose().getName());
		// A movement within a single store shows "-" instead of an amount.
		if (item.getSkuMovement().getSourceStoreId() != null && item.getSkuMovement().getSourceStoreId().equals(item.getSkuMovement().getTargetStoreId()))
		{
			// source and target are the same store
			holder.amount.setText("-");
		}
		else
		{
			SfaDecimal amount = item.getAmount();
			// m is -1 only when the movement's source is _sourceStoreId. For example, an amount of
			// 5 then shows as -5; it shows as 5 in every other case, including when _sourceStoreId
			// is null.
			int m = _sourceStoreId != null && _sourceStoreId.equals(item.getSkuMovement().getSourceStoreId()) ? -1 : 1;
			holder.amount.setText(TextUtils.formatDecimal(amount.multiply(m)));
		}
		
		holder.date.setText(_dateFormatter.format(view.getContext(), item.getSkuMovement().getStartDateTime()));
		holder.reason.setText(item.getSkuMovement().getReason().getName());
		SkuMovementItemBase.Properties.IS_PARTICULAR_ITEM.updateControlColor(holder.icon, item.getIsParticularItem());

		// The placeholder icon is set first, so a recycled row does not keep the previous row's
		// photo when this SKU has no photo or its decoding returns null.
		Drawable dr = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
		dr.setTint(view.getResources().getColor(R.color.silver));
		holder.image.setImageDrawable(dr);
		if (item.getSku() != null && item.getSku().getPrimaryPhotoUid() != null)
		{
			Blob blob = SfaApp.getInstance().getDao(Blob.class).load(item.getSku().getPrimaryPhotoUid());
			// The blob's file is decoded with a requested size of 196 by 196.
			Bitmap thumbnail = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
			if (thumbnail != null)
				holder.image.setImageBitmap(thumbnail);
		}

		return view;
	}

	public void setSourceStoreId(UUID uuid)
	{
		_sourceStoreId = uuid;
	}
}
