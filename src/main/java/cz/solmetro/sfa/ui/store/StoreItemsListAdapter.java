/*
 * Shows store items as rows in a ListView. setItems swaps the backing list and makes the list
 * redraw. getView inflates a row or reuses a recycled one, keeping its child views in a ViewHolder
 * stored as the row's tag. It then fills the row from the item, setting a placeholder box icon
 * first and replacing it with the product's primary photo when that photo can be loaded and
 * decoded.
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
import cz.solmetro.amber.function.CheckedFunction;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.base.SkuStoreItemBase;

import java.util.List;

public class StoreItemsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SkuStoreItem> items;
    /**
     * Produces the code text for each row by wrapping a SkuStoreItemCode function in a
     * CheckedFunction built with the text "Error"; it is created once and shared by all rows.
     */
    private final CheckedFunction<SkuStoreItem, String> code;

    public StoreItemsListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.code = new CheckedFunction<>(new SkuStoreItemCode(), "Error");
    }

    @Override
    public int getCount() {
        // Before the first setItems call the list is null, so the ListView sees zero rows instead
        // of failing.
        if (this.items == null) return 0;
        return this.items.size();
    }

    @Override
    public SkuStoreItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when setItems replaces the list.
        return i;
    }

    public void setItems(List<SkuStoreItem> items) {
        // The list is kept by reference; notifyDataSetChanged makes the ListView ask getCount and
        // getView again.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means the ListView has no recycled row, so a fresh row and holder are built;
        // otherwise the holder is read back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.store_items_list_item, viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.amount = (TextView) view.findViewById(R.id.amount);
            viewHolder.code = (TextView) view.findViewById(R.id.code);
            viewHolder.purpose = (TextView) view.findViewById(R.id.purpose);
            viewHolder.current_store = (TextView) view.findViewById(R.id.current_store);
            viewHolder.icon = (ListIcon) view.findViewById(R.id.icon);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SkuStoreItem item = items.get(i);

        viewHolder.name.setText(item.getSku().getName());
        viewHolder.code.setText(this.code.apply(item));
        viewHolder.purpose.setText(item.getPurpose().getName());
        viewHolder.amount.setText(TextUtils.formatDecimal(item.getAmount()));
        SkuStoreItemBase.Properties.IS_PARTICULAR_ITEM.updateControlColor(viewHolder.icon, item.getIsParticularItem());
        viewHolder.current_store.setText(item.getSkuStore().getName());

        // The placeholder is set on every bind, so a recycled row never keeps the photo of the
        // item it showed before.
        Drawable product = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        product.setTint(view.getResources().getColor(R.color.silver));
        viewHolder.image.setImageDrawable(product);

        // The photo is decoded from the blob's file at a sampled size of 196 by 196; if there is
        // no blob or decoding yields null, the placeholder stays.
        if (item.getSku() != null && item.getSku().getPrimaryPhotoUid() != null) {
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(item.getSku().getPrimaryPhotoUid());
            Bitmap image = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if (image != null) {
                viewHolder.image.setImageBitmap(image);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById each time a row is
     * recycled.
     */
    private static class ViewHolder {
        TextView name;
        TextView amount;
        TextView code;
        TextView purpose;
        TextView current_store;
        ListIcon icon;
        ImageView image;
    }

}
