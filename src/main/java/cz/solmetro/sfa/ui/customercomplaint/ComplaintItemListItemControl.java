/*
 * Turns one ComplaintItemListItem into a row view. view() inflates an empty row, and update()
 * fills it with the SKU name and code, the amount with its unit, the unit and total prices, and
 * the SKU's primary photo when one can be shown.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ComplaintItemListItem;
import cz.solmetro.sfa.entities.Sku;

/**
 * Binds a list item of the Complaint edit screen so it can be used in
 * {@link ComplaintItemListAdapter}.
 */
public final class ComplaintItemListItemControl implements ListItemControl<ComplaintItemListItem>
{
    @Override
    public View view(ViewGroup parent) throws Exception
    {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_item_list_item, parent, false);
    }

    /**
     * update is called on both fresh and recycled rows. The amount label joins the formatted
     * amount and the unit name with a single space, and a null unit price or total price leaves
     * its label empty.
     */
    @Override
    public void update(View view, ComplaintItemListItem item, int position) throws Exception
    {
        ((TextView) view.findViewById(R.id.lblSkuName)).setText(item.getSkuName());
        ((TextView) view.findViewById(R.id.lblSkuCode)).setText(item.getSkuCode());
        ((TextView) view.findViewById(R.id.lblAmount)).setText(String.format("%s %s", TextUtils.formatDecimal(item.getAmount()), item.getUnitName()));
        ((TextView) view.findViewById(R.id.lblPricePerUnit)).setText(item.getPricePerUnit() == null ? "" : TextUtils.formatPriceWithCurrency(item.getPricePerUnit()));
        ((TextView) view.findViewById(R.id.lblTotalPrice)).setText(item.getTotalPrice() == null ? "" : TextUtils.formatPriceWithCurrency(item.getTotalPrice()));

        // The SKU is loaded from the DAO on every bind, using only the id carried by the list
        // item.
        Sku sku = SfaApp.getInstance().getDao(Sku.class).load(item.getSkuId());
        if (sku != null && sku.getPrimaryPhotoUid() != null) {
            // The image is made visible before decoding because a recycled row may have been set
            // to GONE by an earlier bind.
            view.findViewById(R.id.sku_image).setVisibility(View.VISIBLE);
            // A photo uid whose Blob is missing hides the image like an undecodable one.
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());

            // The blob's unique name is used as the file path, and the bitmap is decoded with
            // sampling aimed at 196 by 196 pixels.
            Bitmap bitmap = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if (bitmap != null) {
                ((ImageView) view.findViewById(R.id.sku_image)).setImageBitmap(bitmap);
            } else {
                view.findViewById(R.id.sku_image).setVisibility(View.GONE);
            }
        } else {
            // A missing SKU or an SKU without a primary photo uid hides the image.
            view.findViewById(R.id.sku_image).setVisibility(View.GONE);
        }
    }
}
