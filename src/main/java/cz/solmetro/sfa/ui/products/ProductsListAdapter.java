/*
 * Binds a list of Sku entities to rows of the products list. Each row shows name, category path,
 * brand, code, price, a category-coloured ListIcon and, optionally, a photo. Callers hand over a
 * list through setItems, which redraws the list. getView then reuses row views through a
 * ViewHolder kept in the view tag. Which of brand, price, icon and photo appear depends on the
 * layout variant read from OrgUnitSettings at construction and on the showIcons flag.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;

import java.util.List;

public class ProductsListAdapter extends BaseAdapter {
    private List<Sku> items;
    private LayoutInflater inflater;
    private boolean showIcons = false;
    /**
     * Read only once, in the constructor, so a settings change applies only to adapters created
     * afterwards.
     */
    private SkuListItemLayout layoutType;

    public ProductsListAdapter(Context context) {
        // Photos are off unless the two-argument constructor asks for them.
        this(context, false);
    }

    public ProductsListAdapter(Context context, boolean showIcons) {
        inflater = LayoutInflater.from(context);
        this.showIcons = showIcons;
        this.layoutType = OrgUnitSettings.getSkuListItemLayout();
    }

    @Override
    public int getCount() {
        // Reports no rows until setItems receives a list; getItem and getView index into the list
        // directly, so they rely on it being set.
        return items == null ? 0 : items.size();
    }

    @Override
    public Sku getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids are not stable across setItems calls.
        return i;
    }

    public void setItems(List<Sku> itemsNew) {
        this.items = itemsNew;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row is inflated and its child views looked up once; recycled rows carry the
        // holder in their tag, which skips the repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.products_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.products_list_item_name);
            holder.category = (TextView) convertView
                    .findViewById(R.id.products_list_item_category);
            holder.brand = (TextView) convertView
                    .findViewById(R.id.products_list_item_brand);
            holder.code = (TextView) convertView
                    .findViewById(R.id.products_list_item_code);
            holder.price = (TextView) convertView
                    .findViewById(R.id.products_list_item_price);
            holder.icon = (ListIcon) convertView
                    .findViewById(R.id.products_list_item_icon);
            holder.image = (ImageView) convertView.findViewById(R.id.products_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled view may come from a row of the other parity, e.g.
        // row 3 reusing row 0's view must switch to the odd selector.
        convertView.setBackgroundResource(i % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        Sku sku = items.get(i);

        holder.name.setText(sku.getName());

        ColorStateList txtColor = convertView.getContext().getResources()
                .getColorStateList(R.color.black);

        holder.name.setTextColor(txtColor);

        holder.category.setText(sku.getCategoryWithParentText());

        SkuBrand brand = sku.getBrand();
        // The text is cleared to empty when there is no brand, so a recycled row never keeps a
        // stale brand name.
        holder.brand.setText(brand != null ? brand.getName() : "");
        // Visible only when the SKU has a brand and the layout variant is not NOBRAND.
        holder.brand.setVisibility(brand != null
                && !SkuListItemLayout.NOBRAND.equals(layoutType) ? TextView.VISIBLE
                : TextView.GONE);

        holder.code.setText(sku.getCode());

        // The NOSTATUS_NOPRICE variant hides both the price here and the category icon further
        // down.
        if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(layoutType)) {
            holder.price.setVisibility(TextView.GONE);
        } else {
            holder.price.setText(TextUtils.formatPriceWithCurrency(sku
                    .getPricePerBasicUnit()));
            holder.price.setVisibility(TextView.VISIBLE);
        }

        // A null colour is passed when the SKU has no category.
        holder.icon.setColor(sku.getCategory() != null ? sku.getCategory().getColor() : null);

        if (showIcons) {
            holder.image.setVisibility(ImageView.VISIBLE);

            // placeholder shown until the primary photo is decoded
            Drawable d = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
            d.setTint(convertView.getResources().getColor(R.color.silver));
            // Every bind first resets the image to the placeholder, so a recycled row cannot keep
            // the previous SKU's photo when this SKU has none.
            holder.image.setImageDrawable(d);

            if (sku.getPrimaryPhotoUid() != null) {
                Blob primaryPhoto = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
                // The Blob is looked up by the photo uid and its file is decoded, sampled to 196
                // by 196; if the blob is missing or decoding gives null, the placeholder set above
                // stays.
                Bitmap bm = primaryPhoto == null ? null : BitmapUtils.decodeSampledBitmapFromFile(primaryPhoto.getUniqueName(), 196, 196);
                if (bm != null) {
                    holder.image.setImageBitmap(bm);
                }
            }
        } else {
            holder.image.setVisibility(ImageView.GONE);
        }

        holder.icon.setVisibility(
                SkuListItemLayout.NOSTATUS_NOPRICE.equals(layoutType) ? ListIcon.GONE : ListIcon.VISIBLE);
        return convertView;
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips the view lookups.
     */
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
