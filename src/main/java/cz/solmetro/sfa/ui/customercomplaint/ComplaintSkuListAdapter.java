/*
 * Binds ComplaintSkuListItem rows to the complaint_sku_list_item layout through a ViewHolder whose
 * @IView fields refer to its text views. updateView always shows the SKU name and code, and fills
 * amount and prices only for active complaint items. getPositionOf maps a SKU id to its row index.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ComplaintSkuListItem;

import java.util.UUID;

final class ComplaintSkuListAdapter extends ListAdapterBase<ComplaintSkuListItem> {
    ComplaintSkuListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.complaint_sku_list_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View convertView, ComplaintSkuListItem item, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.lblSkuName.setText(item.getSkuName());
        holder.lblSkuCode.setText(item.getSkuCode());

        // Amount with unit, unit price and total price are shown only when the complaint item
        // state is Active; otherwise they are cleared, so a row reusing a view never keeps another
        // item's values.
        if (item.getComplaintItemState() != null && item.getComplaintItemState() == EntityState.Active) {
            holder.lblAmount.setText(String.format("%s %s", TextUtils.formatDecimal(item.getAmount()), item.getUnitName()));
            holder.lblPricePerUnit.setText(TextUtils.formatPriceWithCurrency(item.getPricePerUnit()));
            holder.lblTotalPrice.setText(TextUtils.formatPriceWithCurrency(item.getTotalPrice()));
        } else {
            holder.lblAmount.setText("");
            holder.lblPricePerUnit.setText("");
            holder.lblTotalPrice.setText("");
        }
    }

    /**
     * Linear search that returns the index of the first row with this SKU id, or -1 when none
     * matches; every item needs a non-null SKU id, since equals is called on it.
     */
    public int getPositionOf(UUID skuId) {
        int i = 0;
        for (ComplaintSkuListItem item : getItems()) {
            if (item.getSkuId().equals(skuId)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private static class ViewHolder {
        @IView
        TextView lblSkuName;
        @IView
        TextView lblSkuCode;
        @IView
        TextView lblAmount;
        @IView
        TextView lblPricePerUnit;
        @IView
        TextView lblTotalPrice;
    }
}
