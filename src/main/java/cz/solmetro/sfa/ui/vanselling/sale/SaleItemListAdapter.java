/*
 * Read-only counterpart of the edit adapter that binds each SaleItem to a sale_item_list_item row
 * showing SKU name, external name, amount with package unit, unit price and total without VAT.
 * updateView takes the holder from the row view's tag and fills all five labels on each bind. The
 * rows have no click handlers and no remove icon.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.SaleItemBase;
import cz.solmetro.sfa.entities.base.SkuBase;

public class SaleItemListAdapter extends ListAdapterBase<SaleItem> {
    
    /**
     * Every one of these labels is written on each bind without a null check, unlike several
     * labels in the edit adapter.
     */
    private static class ViewHolder {
        @IView TextView lblSkuName;
        @IView TextView lblSkuExternalName;
        @IView TextView lblAmountWithPackageUnit;
        @IView TextView lblPricePerUnit;
        @IView TextView lblTotalPriceWithoutVat;
    };
    
    public SaleItemListAdapter(Context context, EntityCollection<SaleItem> entities) {
        super(context, entities);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_item_list_item;
    }
    
    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, SaleItem item, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        
        SaleItemBase.Properties.SKU_NAME.updateControlText(viewHolder.lblSkuName, item.getSkuName());
        SaleItemBase.Properties.AMOUNT_WITH_PACKAGE_UNIT.updateControlText(viewHolder.lblAmountWithPackageUnit, item);
        SaleItemBase.Properties.PRICE_PER_UNIT.updateControlText(viewHolder.lblPricePerUnit, item.getPricePerUnit());
        SaleItemBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(viewHolder.lblTotalPriceWithoutVat, item.getTotalPriceWithoutVat());
        
        Sku sku = item.getSku();
        // A missing Sku shows "?" as the external name instead of dereferencing null.
        SkuBase.Properties.EXTERNAL_NAME.updateControlText(viewHolder.lblSkuExternalName, sku == null ? "?" : sku.getExternalName());
    }
    
}
