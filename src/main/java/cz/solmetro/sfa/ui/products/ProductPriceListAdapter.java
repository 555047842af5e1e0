/*
 * Adapter for a list of priced SKUs, where each PriceTag pairs a SKU with a price. Each row shows
 * the name, category, brand, code, formatted price, a category colour icon and, optionally, the
 * primary photo. setItems replaces the whole list and notifies the view, and rows are recycled
 * through a ViewHolder kept in the row tag. The SKU whose id matches defaultId is drawn in blue
 * and all others in black.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ai.PriceTag;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;

import java.util.List;
import java.util.UUID;

public class ProductPriceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PriceTag> items;
    /**
     * setDefaultId does not notify the list, so a change shows when rows are next drawn.
     */
    private UUID defaultId = null;
    /**
     * When false, the image view is hidden and no photo is loaded.
     */
    private boolean showIcons;

    public ProductPriceListAdapter(Context context) {
        this(context, false);
    }

    public ProductPriceListAdapter(Context context, boolean showIcons){
        inflater = LayoutInflater.from(context);
        this.showIcons = showIcons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems.
        return items == null ? 0 : items.size();
    }


    @Override
    public PriceTag getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear search comparing SKUs with equals; returns the first matching tag, or null when none
     * has that SKU.
     */
    public PriceTag getItem(Sku sku) {
        for (PriceTag tag : items) {
            if (tag.getSku().equals(sku)) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids do not follow items across setItems.
        return i;
    }

    public void setItems(List<PriceTag> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setDefaultId(UUID uid) {
        this.defaultId = uid;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row;
        ViewHolder holder;

        if (view == null) {
            row = inflater.inflate(R.layout.products_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.products_list_item_name);
            holder.category = (TextView) row.findViewById(R.id.products_list_item_category);
            holder.brand = (TextView) row.findViewById(R.id.products_list_item_brand);
            holder.code = (TextView) row.findViewById(R.id.products_list_item_code);
            holder.price = (TextView) row.findViewById(R.id.products_list_item_price);
            holder.icon = (ListIcon) row.findViewById(R.id.products_list_item_icon);
            holder.image = (ImageView) row.findViewById(R.id.products_list_item_image);
            row.setTag(holder);
        } else {
            row = view;
            holder = (ViewHolder) row.getTag();
        }

        // Backgrounds alternate by position: rows 0, 2 and 4 get the even selector, and rows 1, 3
        // and 5 get the odd one.
        if (position % 2 == 0)
            row.setBackgroundResource(R.drawable.list_item_selector_even);
        else
            row.setBackgroundResource(R.drawable.list_item_selector_odd);

        PriceTag priced = getItem(position);
        Sku sku = priced.getSku();
        Double price = priced.getPrice();
        holder.name.setText(sku.getName());
        // equals on the SKU id copes with a null defaultId, in which case every name is black.
        ColorStateList nameColor = sku.getId().equals(defaultId)
                ? row.getContext().getResources().getColorStateList(R.color.blue)
                : row.getContext().getResources().getColorStateList(R.color.black);
        holder.name.setTextColor(nameColor);
        holder.category.setText(sku.getCategoryWithParentText());
        SkuBrand brand = sku.getBrand();
        holder.brand.setText(brand != null ? brand.getName() : "");
        // Without a brand, the brand view is hidden instead of showing empty text.
        holder.brand.setVisibility(brand != null ? View.VISIBLE : View.GONE);
        holder.code.setText(sku.getCode());
        holder.price.setText(TextUtils.formatPriceWithCurrency(price));
        holder.icon.setColor(sku.getCategory() != null ? sku.getCategory().getColor() : null);
        if (showIcons) {
            holder.image.setVisibility(View.VISIBLE);
            // Cleared first because a recycled row may still show the previous SKU's photo.
            holder.image.setImageDrawable(null);
            if (sku.getPrimaryPhotoUid() != null) {
                Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
                // The blob's file is decoded with sampling toward a 196 by 196 target to keep the
                // bitmap small.
                Bitmap bitmap = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
                // A failed decode or a missing photo leaves the image empty.
                if (bitmap != null)
                    holder.image.setImageBitmap(bitmap);
            }
        } else
            holder.image.setVisibility(View.GONE);

        return row;
    }

    private static class ViewHolder {

        TextView name;
        TextView category;
        TextView brand;
        TextView code;
        TextView price;
        ListIcon icon;
        ImageView image;
    }
}
