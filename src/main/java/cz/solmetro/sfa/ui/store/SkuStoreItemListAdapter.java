/*
 * Binds a list of store items to ListView rows that show the SKU name, code, purpose, amount,
 * serial number, description and a product image. After showCustomer is called, the name line
 * shows the owning customer's name and address instead. setItems replaces the backing list and
 * triggers a redraw. getView reads entries by position, reuses inflated rows through a ViewHolder
 * kept in each row's tag, and loads the customer and photo blob from the app's DAOs for each row
 * it binds.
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
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.base.SkuStoreItemBase;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.List;

public class SkuStoreItemListAdapter extends BaseAdapter {

    /**
     * Held by reference from setItems and null until the first call, which getCount reports as
     * zero rows.
     */
    private List<SkuStoreItem> items;
    private LayoutInflater inflater;
    /**
     * showCustomer sets this to true and nothing sets it back; it changes only what the name line
     * shows.
     */
    private boolean showCustomer = false;
    /**
     * Created for the first row that needs a customer address and reused for later rows.
     */
    private CustomerAddressFormatter addressFormatter = null;

    public SkuStoreItemListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    public void showCustomer() {
        showCustomer = true;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public SkuStoreItem getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Calling notifyDataSetChanged after the swap makes the ListView ask again for the count and
     * every visible row.
     */
    public void setItems(List<SkuStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows look up their child views; recycled rows get the same holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_item_list_item, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.code = (TextView) convertView.findViewById(R.id.code);
            holder.purpose = (TextView) convertView.findViewById(R.id.purpose);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.serial = (TextView) convertView.findViewById(R.id.serial);
            holder.icon = (ListIcon) convertView.findViewById(R.id.icon);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may have held a position of the other parity;
        // position 0 gets the even selector and 1 the odd one.
        convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        SkuStoreItem item = items.get(position);

        // Set the data to be displayed in the ListView
        if(showCustomer) {
            // The store owner is loaded for each row, and a missing owner shows "?" in place of a
            // name.
            Customer customer = SfaApp.getInstance().getDao(Customer.class).load(item.getSkuStore().getOwnerId());
            if(customer != null) {
                if(addressFormatter == null)
                    addressFormatter = new CustomerAddressFormatter();
                holder.name.setText(customer.getName() + ", " + addressFormatter.format(convertView.getContext(), customer));
            } else {
                holder.name.setText("?");
            }
        } else {
            holder.name.setText(item.getSku().getName());
        }
        // For a particular item with inventory number "INV7" and SKU code "A100" the line reads
        // "A100 / INV7"; otherwise it shows only the SKU code.
        if(item.getIsParticularItem() && !item.getInventoryNumber().isEmpty())
            holder.code.setText(item.getSku().getCode() + " / " + item.getInventoryNumber());
        else
            holder.code.setText(item.getSku().getCode());
        holder.purpose.setText(item.getPurpose().getName());
        holder.amount.setText(TextUtils.formatDecimal(item.getAmount()));
        SkuStoreItemBase.Properties.IS_PARTICULAR_ITEM.updateControlColor(holder.icon, item.getIsParticularItem());
        holder.serial.setText(!item.getSerialNumber().isEmpty() ? convertView.getContext().getString(R.string.serial_number_label) + item.getSerialNumber() : "");
        holder.description.setText(item.getDescription());
        // The tinted placeholder is set on every bind, so a recycled row does not keep the
        // previous item's photo when this item has no photo or its photo fails to load.
        Drawable drawable = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        drawable.setTint(convertView.getResources().getColor(R.color.silver));
        holder.image.setImageDrawable(drawable);

        // The blob is found by the SKU's primary photo id and decoded from its file with sampling
        // for 196 by 196; the placeholder stays if the blob is missing or decoding returns null.
        if(item.getSku() != null && item.getSku().getPrimaryPhotoUid() != null) {
            Blob skuBlobTemp = SfaApp.getInstance().getDao(Blob.class).load(item.getSku().getPrimaryPhotoUid());
            Bitmap bitmap = skuBlobTemp == null ? null : BitmapUtils.decodeSampledBitmapFromFile(skuBlobTemp.getUniqueName(),
                    196,
                    196);
            if(bitmap != null)
                holder.image.setImageBitmap(bitmap);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        TextView name;
        TextView code;
        TextView amount;
        TextView serial;
        TextView purpose;
        TextView description;
        ListIcon icon;
        ImageView image;
    }
}
