/*
 * Renders complaint items as list rows showing the SKU name, category, optional brand, code, price
 * per basic unit, amount with unit name, and a category-coloured icon. setItems swaps the whole
 * list and notifies the list view. getView reuses recycled rows through a ViewHolder kept in the
 * view tag. The row whose SKU id equals defaultId draws its name in blue, and every other row
 * draws it in black.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;

import java.util.List;
import java.util.UUID;

public class CustomerComplaintItemsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CustomerComplaintItem> items;
    /**
     * While this is null, no row is highlighted, because a SKU id never equals null.
     */
    private UUID defaultId = null;

    public CustomerComplaintItemsListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public CustomerComplaintItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<CustomerComplaintItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setDefaultId(UUID defaultId) {
        // This does not call notifyDataSetChanged, so the highlight appears only when rows are
        // next redrawn, for example after setItems.
        this.defaultId = defaultId;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a call to setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Views are inflated and looked up only for new rows. Recycled rows take their cached
        // holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.customer_complaint_items_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.products_list_item_name);
            holder.category = (TextView) view.findViewById(R.id.products_list_item_category);
            holder.brand = (TextView) view.findViewById(R.id.products_list_item_brand);
            holder.code = (TextView) view.findViewById(R.id.products_list_item_code);
            holder.price = (TextView) view.findViewById(R.id.products_list_item_price);
            holder.amount = (TextView) view.findViewById(R.id.products_list_item_amount);
            holder.icon = (ListIcon) view.findViewById(R.id.products_list_item_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row stripes: positions 0, 2, 4 use the even selector and 1, 3, 5 the odd one.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        CustomerComplaintItem complaintItem = items.get(position);
        Sku sku = complaintItem.getSku();
        holder.name.setText(sku.getName());
        ColorStateList colorStateList;
        if(sku.getId().equals(defaultId)){
            colorStateList = view.getContext().getResources().getColorStateList(R.color.blue);
        }
        else {
            colorStateList = view.getContext().getResources().getColorStateList(R.color.black);
        }

        holder.name.setTextColor(colorStateList);
        holder.category.setText(sku.getCategoryWithParentText());
        // The formatted amount and the unit name are joined by one space.
        holder.amount.setText(String.format("%s %s", TextUtils.formatDecimal(complaintItem.getAmount()), complaintItem.getUnit().getName()));
        SkuBrand brand = sku.getBrand();
        holder.brand.setText(brand != null ? brand.getName() : "");
        // A missing brand hides the view instead of leaving an empty line in the row.
        holder.brand.setVisibility(brand == null ? View.GONE : View.VISIBLE);
        holder.code.setText(sku.getCode());
        holder.price.setText(TextUtils.formatPriceWithCurrency(sku.getPricePerBasicUnit()));
        // With no category, null is passed as the icon colour.
        holder.icon.setColor(sku.getCategory() != null ? sku.getCategory().getColor() : null);

        return view;
    }

    private static class ViewHolder {

        TextView name;
        TextView category;
        TextView brand;
        TextView price;
        TextView code;
        TextView amount;
        ListIcon icon;
    }
}
