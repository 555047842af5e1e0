/*
 * Binds each SaleItem of an EntityCollection to a row of the sale_item_edit_list_item layout,
 * showing SKU name and code, amount, unit and total prices with and without VAT, the promo action
 * and a remove icon. updateView reads the ViewHolder, created by getNewViewHolderInstance, back
 * from the row view's tag and refreshes every label on each bind. One shared click listener
 * reports remove-icon taps to the OnItemClickListener set through setOnItemClickListener. It
 * identifies the row by the position stored in the icon's tag.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.SaleItemBase;
import cz.solmetro.sfa.entities.base.SkuBase;

public class SaleItemEditListAdapter extends ListAdapterBase<SaleItem> {
    
    /**
     * Callbacks the owning screen implements; of the two, only onDeleteRequested is raised by this
     * adapter's code.
     */
    public interface OnItemClickListener {
        void onDetailRequested(SaleItemEditListAdapter adapter, int position);
        void onDeleteRequested(SaleItemEditListAdapter adapter, int position);
    }
    
    /**
     * Stays null until setOnItemClickListener is called, and until then taps on the remove icon
     * are ignored.
     */
    private OnItemClickListener _onItemClickListener = null;
    
    /**
     * Holder for the row's labels and icon; updateView writes several of these only when the field
     * is non-null.
     */
    private static class ViewHolder {
        @IView TextView lblSkuName;
        @IView TextView lblAmountWithPackageUnit;
        @IView TextView lblPricePerUnit;
        @IView TextView lblTotalPriceWithoutVat;
        @IView TextView lblTotalPriceWithVat;
        
        @IView ImageView imgRemoveItem;
        @IView TextView lblSkuExternalName;
        @IView TextView lblSkuCode;
        @IView TextView lblPricePerUnitWithVat;
        @IView TextView lblPromoAction;
    };
    
    public SaleItemEditListAdapter(Context context, EntityCollection<SaleItem> entities) {
        super(context, entities);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_item_edit_list_item;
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
        // Shown as the VAT-inclusive abbreviation string, a space, then the total formatted with
        // its currency.
        if (viewHolder.lblTotalPriceWithVat != null) {
            viewHolder.lblTotalPriceWithVat.setText(view.getContext().getString(R.string.include_vat_abbrev) + " " + TextUtils.formatPriceWithCurrency(item.getTotalPriceWithVat()));
        }
        SaleItemBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(viewHolder.lblTotalPriceWithoutVat, item.getTotalPriceWithoutVat());
        
        Sku sku = item.getSku();
        // A missing Sku shows "?" for both the external name and the code instead of dereferencing
        // null.
        SkuBase.Properties.EXTERNAL_NAME.updateControlText(viewHolder.lblSkuExternalName, sku == null ? "?" : sku.getExternalName());

        if (viewHolder.lblSkuCode != null) {
            viewHolder.lblSkuCode.setText(sku != null ? sku.getCode() : "?");
        }
        
        if (viewHolder.lblPromoAction != null) {
            // Set to an empty string when there is no promo action, so a reused row view does not
            // keep the previous item's name.
            viewHolder.lblPromoAction.setText(item.getPromoAction() != null ? item.getPromoAction().getName() : "");
        }

        if (viewHolder.lblPricePerUnitWithVat != null) {
            // The per-unit price with VAT is not read from the item but computed here by
            // OrderItem.calcPriceWithVat from the unit price and the item's VAT rate.
            viewHolder.lblPricePerUnitWithVat.setText(view.getContext().getString(R.string.include_vat_abbrev) + " " + TextUtils.formatPriceWithCurrency(OrderItem.calcPriceWithVat(item.getPricePerUnit(), item.getVatRate())));
        }        
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up the same for editable
        // and locked items.
        viewHolder.imgRemoveItem.setVisibility(item.isEditAllowed() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.imgRemoveItem.setOnClickListener(_btnDeleteClickListener);
        // The position is rewritten on every bind because row views are reused; the shared
        // listener reads it back to know which item to delete.
        viewHolder.imgRemoveItem.setTag(position);
    }

    /**
     * One listener instance serves all rows: it unboxes the Integer tag set in updateView and does
     * nothing when no OnItemClickListener is set.
     */
    private final View.OnClickListener _btnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            if (_onItemClickListener != null) {
                _onItemClickListener.onDeleteRequested(SaleItemEditListAdapter.this, position);
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        _onItemClickListener = listener;
    }
    
}
