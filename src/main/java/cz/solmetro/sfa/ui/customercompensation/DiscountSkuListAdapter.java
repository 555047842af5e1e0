/*
 * Lists the SKUs that match a SkuFilter, each paired with the activity's discount for that SKU if
 * there is one. getByActivity runs the filter through the Sku DAO and, for each SKU, scans the
 * activity's discount items for the first one with the same SKU id. Items hold only ids, so the
 * Sku and discount are loaded again through the DAOs each time a row is drawn or an AdapterItem
 * getter is called. setActivity replaces the whole list and tells the view to redraw.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DiscountSkuListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Stays null until setActivity; getCount reports 0 while it is null, but getItem, getItemUid
     * and getPos need setActivity to have run first.
     */
    private List<AdapterItem> items;

    public DiscountSkuListAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(final int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // Uses the row position as the id, so ids change whenever setActivity replaces the list.
        return i;
    }

    public UUID getItemUid(int position) {
        return items.get(position).getSkuId();
    }

    /**
     * Linear scan that returns the index of the first item with this SKU id, or -1 when none
     * matches.
     */
    public int getPos(UUID uuid) {
        for (AdapterItem item : items) {
            if (item.getSkuId().equals(uuid)) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new row inflates the layout and caches its child views in a ViewHolder tag; a recycled
        // row reuses that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.products_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.products_list_item_name);
            holder.category = (TextView) view.findViewById(R.id.products_list_item_category);
            holder.brand = (TextView) view.findViewById(R.id.products_list_item_brand);
            holder.code = (TextView) view.findViewById(R.id.products_list_item_code);
            holder.price = (TextView) view.findViewById(R.id.products_list_item_price);
            holder.discount = (TextView) view.findViewById(R.id.products_list_item_discount);
            holder.icon = (ListIcon) view.findViewById(R.id.products_list_item_icon);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rows alternate backgrounds: positions 0, 2, 4 get the even selector and 1, 3, 5 the odd
        // one.
        view.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        final Sku product = items.get(position).getSku();
        final CustomerCompensationDiscount discount = items.get(position).getDiscount();
        holder.name.setText(product.getName());
        ColorStateList color;

        // Only an Active discount turns the name blue and shows its pieces, for example a count of
        // 5 gives "5 " followed by the pcs string. With no discount or another state, the name is
        // black and the text is empty.
        if (discount != null && discount.getState().equals(EntityState.Active)) {
            color = view.getContext().getResources().getColorStateList(R.color.blue);
            holder.discount.setText(discount.getPcsInDiscount() + " " + view.getContext().getString(R.string.pcs));
        } else {
            color = view.getContext().getResources().getColorStateList(R.color.black);
            holder.discount.setText("");
        }

        holder.name.setTextColor(color);

        holder.category.setText(product.getCategoryWithParentText());
        final SkuBrand brand = product.getBrand();
        holder.brand.setText((brand == null) ? "" : brand.getName());
        // The brand view is hidden when the SKU has no brand.
        holder.brand.setVisibility((brand == null) ? View.GONE : View.VISIBLE);
        holder.code.setText(product.getCode());
        holder.price.setText(TextUtils.formatPriceWithCurrency(product.getPricePerBasicUnit()));
        // The icon takes its colour from the SKU's category, or null when there is no category.
        holder.icon.setColor((product.getCategory() != null) ? product.getCategory().getColor() : null);

        return view;
    }

    public void setActivity(ActivitySfa activity, final SkuFilter filter) {
        this.items = getByActivity(activity, filter);
        notifyDataSetChanged();
    }

    public static List<AdapterItem> getByActivity(ActivitySfa activity, SkuFilter filter) {
        List<CustomerCompensationDiscount> discounts = activity.getDiscountItems(false);
        final List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
        final List<AdapterItem> items = new ArrayList<AdapterItem>(skus.size());
        // Nested scan costing SKUs × discounts comparisons; the first discount whose SKU id
        // matches wins.
        for (final Sku sku : skus) {

            CustomerCompensationDiscount discount = null;
            for (CustomerCompensationDiscount itemDiscount : discounts) {
                if (itemDiscount.getSkuId().equals(sku.getId())) {
                    discount = itemDiscount;
                    break;
                }
            }

            // Only ids are stored; getNullableId receives null when no discount matched.
            items.add(new AdapterItem(sku.getId(), EntityUtils.getNullableId(discount)));
        }
        return items;
    }

    private static class ViewHolder {

        TextView name;
        TextView category;
        TextView brand;
        TextView code;
        TextView price;
        TextView discount;
        ListIcon icon;
    }

    /**
     * Holds only the SKU and discount ids. Every getter reloads its entity from the DAO, so each
     * call reads the stored state and costs a DAO load.
     */
    public static class AdapterItem {
        private UUID _skuId;
        private UUID _discountId;

        public AdapterItem(UUID skuId, UUID discountId) {
            this._skuId = skuId;
            this._discountId = discountId;
        }

        /**
         * Returns empty text when there is no discount id; otherwise the pieces total, a space and
         * the pcs string.
         */
        public String getPcsInDiscountText(Context context) {
            if (_discountId == null) {
                return "";
            } else {
                return String.valueOf(getPiecesTotal()) + " " + context.getResources().getString(R.string.pcs);
            }
        }

        public Sku getSku() {
            return SfaApp.getInstance().getDao(Sku.class).load(_skuId);
        }

        public CustomerCompensationDiscount getDiscount() {
            return SfaApp.getInstance().getDao(CustomerCompensationDiscount.class).load(_discountId);
        }

        public UUID getSkuId() {
            return _skuId;
        }

        public String getSkuName() {
            return getSku().getName();
        }

        public SfaDecimal getPricePerBasicUnit() {
            return getSku().getPricePerBasicUnit();
        }

        public SfaDecimal getVatRate() {
            return getSku().getVatRate();
        }

        public String getSkuCode() {
            return getSku().getCode();
        }

        public CustomerCompensationDiscount getActiveItem() {
            // Loads the discount, returns it when its state is Active, and returns null for any
            // other state.
            return (getDiscount().getState() == EntityState.Active) ? getDiscount() : null;
        }

        public CustomerCompensationDiscount getItem() {
            return this.getDiscount();
        }

        public void setDiscount(CustomerCompensationDiscount discount) {
            // Only the new discount's id is kept; the getters reload the discount by that id.
            this._discountId = discount.getId();
        }

        public int getPiecesTotal() {
            // Returns 0 when no discount loads for the stored id.
            return getDiscount() != null ? getDiscount().getPcsInDiscount() : 0;
        }

        public void save() {
            // Saves the discount as the DAO loads it for the stored id.
            SfaApp.getInstance().getDao(CustomerCompensationDiscount.class).save(getDiscount());
        }
    }

    public interface OnItemClickListener {
        public void onDetailRequested(final DiscountSkuListAdapter products, final int position);
    }

    public interface OnOrderChangedListener {
        public void onOrderChanged();
    }
}
