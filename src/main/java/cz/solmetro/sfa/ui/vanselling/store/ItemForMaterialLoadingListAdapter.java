/*
 * Binds a list of SkuMovementItem rows, showing name, code, amount with unit, price per unit and
 * total price, and reports row taps to an OnItemClickListener. The setItems method replaces the
 * list. getView reuses rows through a ViewHolder and stores the row position in each clickable
 * view's tag, so three shared click listeners can tell which row was tapped. In read-only mode the
 * remove button and edit taps are turned off and a category-colored icon is shown instead.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovementItem;

import java.util.List;

public class ItemForMaterialLoadingListAdapter extends BaseAdapter {
    /**
     * Stays null until setItems is called; getCount reports 0 in that case.
     */
    private List<SkuMovementItem> _items;
    private OnItemClickListener onItemClickListener = null;
    private final LayoutInflater inflater;
    private boolean _readOnly;

    public ItemForMaterialLoadingListAdapter(Context context, boolean readOnly) {
        inflater = LayoutInflater.from(context);
        this._readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return _items == null ? 0 : _items.size();
    }

    @Override
    public SkuMovementItem getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    public void setItems(List<SkuMovementItem> items) {
        // Keeps the caller's list as it is; later changes to that list appear on the next
        // notifyDataSetChanged.
        _items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The three click listeners are shared by all rows. Each one reads the row index from the
     * clicked view's tag and does nothing when no listener is set.
     */
    private View.OnClickListener btnRemoveClickListener = (view) -> {
        int idx = (Integer) view.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onRemoveRequested(ItemForMaterialLoadingListAdapter.this, idx);
        }
    };

    private View.OnClickListener showSkuDetail = (view) -> {
        int idx = (Integer) view.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onDetailRequested(ItemForMaterialLoadingListAdapter.this, idx, true);
        }
    };

    private View.OnClickListener editDetail = (view) -> {
        int idx = (Integer) view.getTag();
        if (onItemClickListener != null) {
            onItemClickListener.onDetailRequested(ItemForMaterialLoadingListAdapter.this, idx, false);
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;

        // A new row caches its child views in a ViewHolder stored as the view's tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_for_material_loading_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.lblName);
            holder.amount = (TextView) view.findViewById(R.id.lblAmount);
            holder.pricePerUnit = (TextView) view.findViewById(R.id.lblPricePerUnit);
            holder.totalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
            holder.code = (TextView) view.findViewById(R.id.lblSkuCode);
            holder.icon = (ListIcon) view.findViewById(R.id.imgIcon);
            holder.removeItem = (ImageView) view.findViewById(R.id.removeItem);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Get data based on current position
        Sku sku = _items.get(position).getSku();
        final SkuMovementItem model = _items.get(position);

        holder.name.setText(sku.getName());
        holder.code.setText(sku.getCode());
        // Shows the formatted amount, a space, then the SKU's basic unit name. Missing prices in
        // the next lines are shown as empty text.
        holder.amount.setText(TextUtils.formatDecimal(model.getAmount()) + " " + model.getSku().getBasicUnit().getName());
        holder.pricePerUnit.setText(model.getPricePerUnit() != null ? TextUtils.formatPriceWithCurrency(model.getPricePerUnit()) : "");
        holder.totalPrice.setText(model.getTotalPrice() != null ? TextUtils.formatPriceWithCurrency(model.getTotalPrice()) : "");

        // styling
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        holder.name.setOnClickListener(showSkuDetail);
        holder.code.setOnClickListener(showSkuDetail);

        // Every branch sets both visibility and click listeners, because a recycled row may still
        // carry the other mode's settings.
        if (_readOnly) {
            holder.removeItem.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setColor(sku.getCategory() != null ? sku.getCategory().getColor() : null);
            holder.amount.setOnClickListener(null);
            holder.totalPrice.setOnClickListener(null);
            holder.pricePerUnit.setOnClickListener(null);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.removeItem.setVisibility(View.VISIBLE);
            holder.removeItem.setOnClickListener(btnRemoveClickListener);
            holder.amount.setOnClickListener(editDetail);
            holder.totalPrice.setOnClickListener(editDetail);
            holder.pricePerUnit.setOnClickListener(editDetail);
        }

        // Tags are reset on every bind because a recycled view still holds the position of the row
        // it showed before.
        holder.removeItem.setTag(position);
        holder.name.setTag(position);
        holder.code.setTag(position);
        holder.amount.setTag(position);
        holder.pricePerUnit.setTag(position);
        holder.totalPrice.setTag(position);

        return view;
    }

    public interface OnItemClickListener {
        void onRemoveRequested(ItemForMaterialLoadingListAdapter parentView, int position);

        /**
         * showSKuDetail is true when the name or code was tapped, and false for amount or price
         * taps in editable mode.
         */
        void onDetailRequested(ItemForMaterialLoadingListAdapter parentView, int position, boolean showSKuDetail);
    }

    private static class ViewHolder {
        TextView name;
        TextView code;
        TextView amount;
        TextView pricePerUnit;
        TextView totalPrice;
        ImageView removeItem;
        ListIcon icon;
    }
}
