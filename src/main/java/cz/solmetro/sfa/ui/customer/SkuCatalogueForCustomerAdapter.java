/*
 * List adapter that renders SkuCatalogue entries as rows showing name, code, type, priority,
 * validity dates and a coloured icon. The list is supplied by setItems and can be reordered in
 * place by SortByComparator, and both call notifyDataSetChanged so the bound view redraws. getView
 * reuses rows through a ViewHolder kept in each row's tag.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.base.SkuCatalogueBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkuCatalogueForCustomerAdapter extends BaseAdapter
{
	private LayoutInflater		inflater;
	private List<SkuCatalogue>	skuCatalogues;

	public SkuCatalogueForCustomerAdapter(final Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A list that is still null (before setItems) counts as empty.
		return skuCatalogues == null ? 0 : skuCatalogues.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return skuCatalogues.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// The position doubles as the id, so ids follow the current order and change after
		// sorting.
		return position;
	}

	public void setItems(final List<SkuCatalogue> items)
	{
		// The list is kept by reference, so SortByComparator later reorders the caller's list
		// itself.
		skuCatalogues = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;
		// A row is inflated and its holder built only when no recycled view is given; recycled
		// rows already carry their ViewHolder in the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.sku_catalogue_for_customer_item, parent, false);

			holder = new ViewHolder();
			holder.lblName = (TextView)convertView.findViewById(R.id.lblName);
			holder.lblCode = (TextView)convertView.findViewById(R.id.lblCode);
			holder.lblType = (TextView)convertView.findViewById(R.id.lblType);
			holder.lblPriority = (TextView)convertView.findViewById(R.id.lblPriority);
			holder.lblValidFromLabel = (TextView)convertView.findViewById(R.id.lblValidFromLabel);
			holder.lblValidFrom = (TextView)convertView.findViewById(R.id.lblValidFrom);
			holder.lblValidToLabel = (TextView)convertView.findViewById(R.id.lblValidToLabel);
			holder.lblValidTo = (TextView)convertView.findViewById(R.id.lblValidTo);
			holder.icon = (ListIcon)convertView.findViewById(R.id.list_item_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		final SkuCatalogue skuCatalogue = skuCatalogues.get(position);

		// Even and odd positions alternate selectors; for example, position 3 gives 3 % 2 == 1 and
		// uses the odd one. The background is set on every bind because a recycled row may come
		// from the other parity.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even
				: R.drawable.list_item_selector_odd);
		holder.lblName.setText(skuCatalogue.getName());
		holder.lblCode.setText(String.valueOf(skuCatalogue.getCode()));
		holder.lblType.setText(String.valueOf(skuCatalogue.getType().getName(inflater.getContext())));
		holder.lblPriority.setText(String.valueOf(skuCatalogue.getPriority()));
		SkuCatalogueBase.Properties.VALID_FROM.updateControlText(
				holder.lblValidFromLabel,
				holder.lblValidFrom,
				skuCatalogue.getValidFrom());
		SkuCatalogueBase.Properties.VALID_TO.updateControlText(
				holder.lblValidToLabel,
				holder.lblValidTo,
				skuCatalogue.getValidTo());
		holder.icon.setColor(skuCatalogue.getColor());

		return convertView;
	}

	/**
	 * Sorts ascending with the comparator, then reverses the list for descending. For example,
	 * priorities 1,3,2 become 1,2,3, and with asc false they become 3,2,1.
	 */
	public void SortByComparator(Comparator<SkuCatalogue> comparator, final boolean asc)
	{
		Collections.sort(skuCatalogues, comparator);
		if (!asc)
		{
			Collections.reverse(skuCatalogues);
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder
	{
		TextView	lblName;
		TextView	lblCode;
		TextView	lblType;
		TextView	lblPriority;
		TextView	lblValidFromLabel;
		TextView	lblValidFrom;
		TextView	lblValidToLabel;
		TextView	lblValidTo;
		ListIcon	icon;
	}
}
