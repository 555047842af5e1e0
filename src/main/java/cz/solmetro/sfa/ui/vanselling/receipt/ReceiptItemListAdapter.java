/*
 * Binds each ReceiptItem to a row of receipt_item_list_item. The base class asks
 * getNewViewHolderInstance for a ViewHolder, and updateView reads that holder back from the row's
 * tag and writes the item's values into its TextViews through the property helpers.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.ReceiptItemBase;
import cz.solmetro.sfa.entities.base.SkuBase;

public class ReceiptItemListAdapter extends ListAdapterBase<ReceiptItem> {

    public ReceiptItemListAdapter(Context context, EntityCollection<ReceiptItem> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.receipt_item_list_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ReceiptItem entity, int position) {
        // Expects the tag to hold a ViewHolder created by getNewViewHolderInstance; any other tag
        // makes this cast fail.
        ViewHolder holder = (ViewHolder) view.getTag();

        ReceiptItemBase.Properties.SKU_NAME.updateControlText(holder.lblSkuName, entity.getSkuName());
        ReceiptItemBase.Properties.TYPE.updateControlText(holder.lblType, entity.getType());
        // The whole item is passed, not a single value, so the property builds the text from the
        // item itself.
        ReceiptItemBase.Properties.AMOUNT_WITH_PACKAGE_UNIT.updateControlText(holder.lblAmountWithPackageUnit, entity);
        ReceiptItemBase.Properties.PRICE_PER_UNIT.updateControlText(holder.lblPricePerUnit, entity.getPricePerUnit());
        ReceiptItemBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(holder.lblTotalPriceWithoutVat, entity.getTotalPriceWithoutVat());

        Sku sku = entity.getSku();
        // Shows "?" when the item has no Sku, so the row still renders.
        SkuBase.Properties.EXTERNAL_NAME.updateControlText(holder.lblSkuExternalName, (sku == null) ? "?" : sku.getExternalName());
    }

    private static class ViewHolder {
        @IView TextView lblSkuName;
        @IView TextView lblType;
        @IView TextView lblAmountWithPackageUnit;
        @IView TextView lblPricePerUnit;
        @IView TextView lblTotalPriceWithoutVat;
        @IView TextView lblSkuExternalName;
    }
}
