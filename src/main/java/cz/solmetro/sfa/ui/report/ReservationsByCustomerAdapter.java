/*
 * Binds one reservations_by_customer_item row for each ReservationReportItem. updateView takes the
 * ViewHolder from the row's tag and writes the SKU name, customer name, amount and purpose name
 * into its labels. Each label goes through the matching SkuMovementItemBase property helper rather
 * than a direct setText.
 */
package cz.solmetro.sfa.ui.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReservationReportItem;
import cz.solmetro.sfa.entities.base.SkuMovementItemBase;

import java.util.List;

public class ReservationsByCustomerAdapter extends ListAdapterBase<ReservationReportItem> {

    public ReservationsByCustomerAdapter(Context context, List<ReservationReportItem> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.reservations_by_customer_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ReservationReportItem entity, int position) {
        // Assumes the tag holds the ViewHolder produced by getNewViewHolderInstance; any other tag
        // type fails the cast.
        ViewHolder holder = (ViewHolder)view.getTag();

        SkuMovementItemBase.Properties.SKU_NAME.updateControlText(holder.lblSkuName, entity.getSkuName());
        SkuMovementItemBase.Properties.CUSTOMER_NAME.updateControlText(holder.lblCustomerName, entity.getCustomerName());
        // The amount helper takes the amount label twice, unlike the single-label calls for the
        // text fields.
        SkuMovementItemBase.Properties.AMOUNT.updateControlText(holder.lblAmount, holder.lblAmount, entity.getAmount());
        SkuMovementItemBase.Properties.PURPOSE_NAME.updateControlText(holder.lblPurposeName, entity.getPurposeName());
    }

    /**
     * Its four labels are exactly the ones updateView fills, one per displayed property.
     */
    private static class ViewHolder {
        @IView
        TextView lblSkuName;

        @IView
        TextView lblCustomerName;

        @IView
        TextView lblAmount;

        @IView
        TextView lblPurposeName;
    }
}
