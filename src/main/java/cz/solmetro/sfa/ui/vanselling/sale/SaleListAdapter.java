/*
 * Binds SaleListItem summaries to list rows showing a state colour, date and document number,
 * customer address, unique SKU count, totals with and without VAT, payment type and seller, plus
 * cancel and copy icons. A null customer id selects the general sale_list_item layout; otherwise
 * customer_sale_list_item is used. The customer label and both icons are null-checked before use.
 * Whether cancel and copy are shown depends on the item and on the activity loaded by id during
 * each bind. The adapter is its own click listener and forwards icon taps, with the row position
 * from the view tag, to the Listener given in the constructor.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.IPerson;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.SaleListItem;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.base.SaleBase;
import cz.solmetro.sfa.ui.formatters.AddressFormatter;
import cz.solmetro.sfa.utils.SfaFormatterUtils;

import java.util.List;
import java.util.UUID;

public class SaleListAdapter extends ListAdapterBase<SaleListItem> implements View.OnClickListener {
    
    /**
     * Receives icon taps; the position is the adapter row read from the tapped icon's tag.
     */
    public interface Listener {
        void onCancelClick(SaleListAdapter adapter, int position);
        
        void onCopyClick(SaleListAdapter adapter, int position);
    }
    
    private static class ViewHolder {
        @IView TextView lblSaleDescription;
        @IView TextView lblCustomerDescription;
        @IView TextView lblTotalUniqueSku;
        @IView TextView lblTotalPriceWithoutVat;
        @IView TextView lblTotalPriceWithVat;
        @IView TextView lblPaymentTypeName;
        @IView TextView lblSellerName;
        @IView ListIcon iconState;
        @IView ImageView imgCancel;
        @IView ImageView imgCopy;
    }
    
    private final AddressFormatter _customerAddressFormatter;
    private final PersonNameFormatter<IPerson.Default> _sellerFormatter;
    private final Listener _listener;
    /**
     * In the shown code this is only tested for null, to choose the row layout.
     */
    private final UUID _customerId;
    /**
     * Id of the activity that is loaded and passed to each item's cancel and copy checks.
     */
    private final UUID _activityId;
    
    public SaleListAdapter(Context context, UUID customerId, UUID activityId, List<SaleListItem> entities, Listener listener) {
        super(context, entities);

        _customerId = customerId;
        _activityId = activityId;
        _listener = listener;
        _customerAddressFormatter = new AddressFormatter(true);
        _sellerFormatter = new PersonNameFormatter<>();
    }

    @Override
    protected int getLayoutResId() {
        return _customerId == null ? R.layout.sale_list_item : R.layout.customer_sale_list_item;
    }
    
    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, SaleListItem item, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // Loaded through the DAO once per bound row and shared by the cancel and copy checks
        // below.
        ActivitySfa activity = getDao(ActivitySfa.class).load(_activityId);

        if (viewHolder.imgCancel != null) {
            // GONE, unlike the edit list's INVISIBLE, gives up the icon's space when the action is
            // not allowed; the tag is refreshed because row views are reused.
            viewHolder.imgCancel.setVisibility(item.isCancelAllowed(activity) ? View.VISIBLE : View.GONE);
            viewHolder.imgCancel.setTag(position);
            viewHolder.imgCancel.setOnClickListener(SaleListAdapter.this);
        }
        if (viewHolder.imgCopy != null) {
            viewHolder.imgCopy.setVisibility(item.isCopyAllowed(activity) ? View.VISIBLE : View.GONE);
            viewHolder.imgCopy.setTag(position);
            viewHolder.imgCopy.setOnClickListener(SaleListAdapter.this);
        }
        
        viewHolder.iconState.setColor(item.getState());
        
        if (viewHolder.lblCustomerDescription != null) {
            viewHolder.lblCustomerDescription.setText(_customerAddressFormatter.format(getContext(), item.getCustomerAddress()));
        }
        
        StringBuilderEx text = new StringBuilderEx();
        // Realization date and document number are joined with " - " between them.
        text.setSeparator(" - ");
        
        text.append(SaleBase.Properties.REALIZATION_DATE.formatValue(getContext(), item.getRealizationDate()));
        text.append(SaleBase.Properties.DOCUMENT_NUMBER.formatValue(getContext(), item.getDocumentNumber()));
        viewHolder.lblSaleDescription.setText(text.toString());
        
        SaleBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(viewHolder.lblTotalPriceWithoutVat, item.getTotalPriceWithoutVat());
        viewHolder.lblTotalPriceWithVat.setText(SfaFormatterUtils.getPriceWithVAT(item.getTotalPriceWithVat(), getContext()));
        // The unique SKU count both picks the plural form and fills the format; for 3 it selects
        // the form for 3 and prints 3.
        viewHolder.lblTotalUniqueSku.setText(getContext().getResources().<String>getQuantityString(R.plurals.order_total_items, item.getTotalUniqueSku(), item.getTotalUniqueSku()));
        
        CodeTableBase.Properties.NAME.updateControlText(viewHolder.lblPaymentTypeName, item.getPaymentTypeName());
        
        viewHolder.lblSellerName.setText(_sellerFormatter.format(getContext(), item.getSeller()));
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener was given; otherwise the view id decides between
        // cancel and copy, and any other id is ignored.
        if (_listener != null) {
            int position = (Integer)v.getTag();
            if (v.getId() == R.id.imgCancel) {
                _listener.onCancelClick(SaleListAdapter.this, position);
            }
            else if (v.getId() == R.id.imgCopy) {
                _listener.onCopyClick(SaleListAdapter.this, position);
            }
        }
    }
    
}
