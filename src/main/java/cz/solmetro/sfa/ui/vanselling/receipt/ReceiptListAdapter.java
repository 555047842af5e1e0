/*
 * Binds each ReceiptListItem to one row of the receipt_list_item layout. The base adapter takes
 * the layout and a fresh ViewHolder from the two factory methods. updateView reads that holder
 * back from the row's tag, so the base class must have put it there first. Each value is written
 * through its matching Properties entry, not set on the TextView directly.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReceiptListItem;
import cz.solmetro.sfa.entities.base.ReceiptBase.Properties;

import java.util.List;

public class ReceiptListAdapter extends ListAdapterBase<ReceiptListItem> {
    private static class ViewHolder {
        @IView
        ListIcon iconState;

        @IView
        TextView lblCustomerName;
        @IView
        TextView lblDocumentNumber;
        @IView
        TextView lblCreateDatetime;
        @IView
        TextView lblTotalPriceWithVat;
        @IView
        TextView lblTotalPriceWithoutVat;
        @IView
        TextView lblType;
        @IView
        TextView lblKind;

    }

    public ReceiptListAdapter(Context context, List<ReceiptListItem> objects) {
        super(context, objects);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.receipt_list_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ReceiptListItem item, int position) {
        // The cast holds only because the tag is the object made by getNewViewHolderInstance.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.iconState.setColor(item.getState());
        // GONE removes the label from the layout for non-customer types. Its text is still updated
        // on the next line, so a recycled row never keeps an old name.
        viewHolder.lblCustomerName.setVisibility(item.getType().isForCustomer() ? View.VISIBLE : View.GONE);
        Properties.CUSTOMER_NAME.updateControlText(viewHolder.lblCustomerName, item.getCustomerName());
        Properties.DOCUMENT_NUMBER.updateControlText(viewHolder.lblDocumentNumber, item.getDocumentNumber());
        Properties.CREATE_DATETIME.updateControlText(viewHolder.lblCreateDatetime, item.getCreateDatetime());
        Properties.TOTAL_PRICE_WITH_VAT.updateControlText(viewHolder.lblTotalPriceWithVat,
                item.getTotalPriceWithVat());
        Properties.TOTAL_PRICE_WITHOUT_VAT_WITH_DESC.updateControlText(viewHolder.lblTotalPriceWithoutVat,
                item.getTotalPriceWithoutVat());
        Properties.TYPE.updateControlText(viewHolder.lblType, item.getType());
        Properties.KIND.updateControlText(viewHolder.lblKind, item.getKind());
        // parseColor throws IllegalArgumentException when the kind's color string is not a format
        // it accepts, such as "#RRGGBB".
        viewHolder.lblKind.setTextColor(Color.parseColor(item.getKind().getColor()));
    }

}
