/*
 * Binds rows of a material-loading list. Each AdapterItem pairs a SKU id with an optional movement
 * item, and getView shows the SKU's name, code, stock count and base price next to the amount and
 * unit price taken from the movement item. The SkuMovement passed in decides, once per inflated
 * row, whether the price column is visible. The SKU itself is loaded from its DAO each time an
 * item's getSku is called.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ItemForMaterialLoadingAdapter extends BaseAdapter {
    private final LayoutInflater _inflater;
    private SkuMovement _movement;
    private List<AdapterItem> _items;

    public ItemForMaterialLoadingAdapter(Fragment fragment, SkuMovement movement, List<AdapterItem> items) {
        _inflater = LayoutInflater.from(fragment.getActivity());
        _movement = movement;
        _items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views cached in a ViewHolder stored as the tag. Recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.sku_item_for_material_loading_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.code = (TextView) convertView.findViewById(R.id.code);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.pcs = (TextView) convertView.findViewById(R.id.pcs);
            holder.icon = (ListIcon) convertView.findViewById(R.id.icon);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.basePrice = (TextView) convertView.findViewById(R.id.basePrice);
            // Price visibility is set only when a row is inflated. That works because _movement is
            // assigned only in the constructor, so its purpose is the same for every row.
            if (_movement.getPurposeId().equals(CatalogContainer.SkuStoreItemPurposes.ForCompensation)) {
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.price.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdapterItem item = _items.get(position);
        // Even and odd positions get alternating selector backgrounds, for example row 0 even and
        // row 1 odd.
        convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        holder.name.setText(item.getSku().getName());
        holder.code.setText(item.getSku().getCode());
        holder.icon.setColor((String) null);
        holder.amount.setText(TextUtils.formatDecimal(item.getSku().getOnStoreCount(null)));
        // Amount and unit appear only for a movement item whose state is Active. A missing or
        // inactive item leaves the cell empty.
        holder.pcs.setText(item.getMovementItem() != null && item.getMovementItem().getState().equals(EntityState.Active) ? TextUtils.formatDecimal(item.getMovementItem().getAmount()) + " " + item.getMovementItem().getSku().getBasicUnit().getName() : "");
        // The cell is empty when there is no movement item or it has no unit price.
        holder.price.setText(item.getMovementItem() == null || item.getMovementItem().getPricePerUnit() == null ? "" : TextUtils.formatPriceWithCurrency(item.getMovementItem().getPricePerUnit()));
        holder.basePrice.setText(TextUtils.formatPriceWithCurrency(item.getSku().getPricePerBasicUnit()));
        // Each bind rewrites these tags, so a recycled view always carries its current row
        // position.
        holder.price.setTag(position);
        holder.basePrice.setTag(position);

        return convertView;
    }

    public static class AdapterItem implements Comparable<AdapterItem> {
        /**
         * Orders items by SKU name in a locale-aware way through Collator, unlike compareTo below.
         */
        public static final Comparator<AdapterItem> nameComparator = (item1, item2) -> Collator.getInstance().compare(item1.getSku().getName(), item2.getSku().getName());
        private UUID _skuId;
        private SkuMovementItem _movementItem;

        public AdapterItem(UUID skuId, SkuMovementItem movementItem) {
            _skuId = skuId;
            _movementItem = movementItem;
        }

        public UUID getSkuId() {
            return _skuId;
        }

        public Sku getSku() {
            // No caching: every call loads the SKU again, and getView calls this several times per
            // row.
            return SfaApp.getInstance().getDao(Sku.class).load(_skuId);
        }

        public SkuMovementItem getMovementItem() {
            return _movementItem;
        }

        public void setItem(SkuMovementItem movementItem) {
            _movementItem = movementItem;
        }

        @Override
        public int compareTo(AdapterItem another) {
            // Plain String comparison, which is case-sensitive and ordered by character codes.
            return getSku().getName().compareTo(another.getSku().getName());
        }
    }

    private static class ViewHolder {
        TextView name;
        TextView amount;
        TextView pcs;
        ListIcon icon;
        TextView price;
        TextView basePrice;
        TextView code;
    }
}
