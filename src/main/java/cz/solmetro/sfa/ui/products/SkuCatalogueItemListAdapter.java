/*
 * Binds catalogue item rows to a list view, recycling row views through a holder. The fragment
 * supplies the collection through setItems, which refreshes the list; until then the list reports
 * zero rows.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.formatters.SfaDateRangeFormatter;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuCatalogueItemListItem;
import cz.solmetro.sfa.entities.base.SettingBase;

public class SkuCatalogueItemListAdapter extends BaseAdapter
{
	private CollectionBase<SkuCatalogueItemListItem> items;
	private LayoutInflater inflater;

	public SkuCatalogueItemListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	public void setItems(CollectionBase<SkuCatalogueItemListItem> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the child views are looked
		// up only when a row is first inflated.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.sku_catalogue_item_list_dialog_item, parent, false);
			holder = new ViewHolder();
			holder.sku = (TextView) convertView.findViewById(R.id.lblSku);
			holder.code = (TextView) convertView.findViewById(R.id.lblCode);
			holder.unit = (TextView) convertView.findViewById(R.id.lblUnit);
			holder.pricePerUnit = (TextView) convertView.findViewById(R.id.lblPricePerUnit);
			holder.discount = (TextView) convertView.findViewById(R.id.lblDiscount);
			holder.position = (TextView) convertView.findViewById(R.id.lblPosition);
			holder.icon = (ListIcon) convertView.findViewById(R.id.list_item_icon);
			holder.valid = (TextView) convertView.findViewById(R.id.lblValid);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		SkuCatalogueItemListItem item = items.get(position);

		// Listed items get a green icon and all others a blue one.
		holder.icon.setColor(item.getIsListed() ? R.color.green : R.color.state_blue02);
		holder.sku.setText(item.getSkuName());
		holder.code.setText(SfaApp.getContext().getString(R.string.sku_catalogue_item_codes, item.getSkuCode(), item.getCustomNumber()));
		holder.unit.setText(item.getUnitName());
		// Builds the label, the formatted price, the currency, a slash and the base unit name; the
		// currency is appended only when a price is present.
		holder.pricePerUnit.setText(SfaApp.getContext().getString(R.string.price_crowns_label) + " " + TextUtils.formatPrice(item.getPricePerUnit())
				+ (item.getPricePerUnit() == null ? "" : SettingCore.getDefaultCurrencyWithLeadingSpace())
				+ " / "
				+ item.getSkuBasicUnitName());

		// Two decimal places beyond the configured discount digits are added before dividing by
		// 100, so the fraction passed to formatPercent keeps its precision, e.g. 12.5 with one
		// rounding digit becomes 0.125; a null rate shows empty.
		holder.discount.setText(item.getDiscountRate() == null ? "" :
			TextUtils.formatPercent( item.getDiscountRate().setScale(SettingBase.getRoundingDigits_Discount() + 2).divide(100)));
		holder.position.setText(String.valueOf(item.getPosition()));
		// Validity is shown as one range formatted from the item's start and end.
		holder.valid.setText(new SfaDateRangeFormatter().format(SfaApp.getContext(), new Range<>(item.getFrom(), item.getTo())));

		return convertView;
	}

	/**
	 * Cache of a row's child views, stored as that row's tag.
	 */
	private static class ViewHolder
	{
		TextView sku;
		TextView code;
		TextView unit;
		TextView pricePerUnit;
		TextView discount;
		TextView position;
		ListIcon icon;
		TextView valid;
	}
}
