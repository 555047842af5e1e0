/*
 * List adapter that mixes two row kinds: detail rows for ReservationReportItem values and
 * highlighted summary rows holding a SKU total. The fragment calls addItem and addSummary in the
 * order the rows should appear, and this adapter wraps each value in a MultiAdapterItem tagged
 * with its type. Each type pairs a view type number and layout with a holder factory and a binder
 * that casts the stored value back to its class. getItemTypes exposes both types through VALUES.
 */
package cz.solmetro.sfa.ui.report;

import android.content.Context;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.MultiAdapterItem;
import cz.solmetro.amber.ui.base.MultiAdapterItemType;
import cz.solmetro.amber.ui.base.MultiListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ReservationReportItem;
import cz.solmetro.sfa.entities.base.SkuMovementItemBase;

public class ReservationsBySkuAdapter extends MultiListAdapterBase {

    public ReservationsBySkuAdapter(Context context) {
        super(context);
    }

    @Override
    protected MultiAdapterItemType<?, ?>[] getItemTypes() {
        // VALUES lists ITEM (type 0) and SUMMARY (type 1), so each type number equals its index in
        // the array.
        return ItemTypes.VALUES;
    }

    public void addItem(ReservationReportItem item) {
        addItem(new MultiAdapterItem(ItemTypes.ITEM, item));
    }

    /**
     * Wraps the SKU name and its summed amount in a SummaryItem; the SUMMARY type renders it.
     */
    public void addSummary(String skuName, int amount) {
        SummaryItem item = new SummaryItem(skuName, amount);
        addItem(new MultiAdapterItem(ItemTypes.SUMMARY, item));
    }

    private static class ItemTypes {
        /**
         * Type 0 uses the detail row layout. Its binder casts the value to ReservationReportItem,
         * which holds because only addItem(ReservationReportItem) creates ITEM entries.
         */
        public static final MultiAdapterItemType<ReservationReportItem, ItemViewHolder> ITEM = new MultiAdapterItemType<ReservationReportItem, ItemViewHolder>(0, R.layout.reservations_by_sku_list_item) {

            @Override
            protected ItemViewHolder createHolder() {
                return new ItemViewHolder();
            }

            @Override
            protected void updateView(ItemViewHolder holder, Object value, Context context) {
                ReservationReportItem item = (ReservationReportItem) value;

                SkuMovementItemBase.Properties.SKU_NAME.updateControlText(holder.lblSkuName, item.getSkuName());
                SkuMovementItemBase.Properties.CUSTOMER_NAME.updateControlText(holder.lblCustomerName, item.getCustomerName());
                SkuMovementItemBase.Properties.AMOUNT.updateControlText(holder.lblAmount, holder.lblAmount, item.getAmount());
                SkuMovementItemBase.Properties.PURPOSE_NAME.updateControlText(holder.lblPurposeName, item.getPurposeName());
            }
        };

        /**
         * Type 1 uses the summary layout; only addSummary creates entries of this type.
         */
        public static final MultiAdapterItemType<SummaryItem, SummaryViewHolder> SUMMARY = new MultiAdapterItemType<SummaryItem, SummaryViewHolder>(1, R.layout.reservations_by_sku_summary_item) {

            @Override
            protected SummaryViewHolder createHolder() {
                return new SummaryViewHolder();
            }

            @Override
            protected Integer getBackgroundResource(Object item, int position) {
                // Every summary row gets the yellow colour whatever its position, which sets it
                // apart from the detail rows.
                return R.color.yellow;
            }

            @Override
            protected void updateView(SummaryViewHolder holder, Object value, Context context) {
                SummaryItem item = (SummaryItem) value;

                // The summary name joins the reserved_total string, a space and the SKU name. The
                // same prefix is used for both the reservation and the movement kind.
                String summaryName = context.getString(R.string.reserved_total) + " " + item.skuName;

                SkuMovementItemBase.Properties.SKU_NAME.updateControlText(holder.lblSkuName, summaryName);
                // Only the name and amount are shown; the summary holder has no customer or
                // purpose labels.
                SkuMovementItemBase.Properties.AMOUNT.updateControlText(holder.lblAmount, item.amount);
            }

        };

        public static final MultiAdapterItemType<?,?>[] VALUES = new MultiAdapterItemType<?,?>[] {
            ITEM, SUMMARY
        };
    }

    /**
     * Value object holding one SKU group's name and total amount, built by addSummary and read in
     * SUMMARY's binder.
     */
    private static class SummaryItem {
        final String skuName;
        final int amount;

        SummaryItem(String skuName, int amount) {
            this.skuName = skuName;
            this.amount = amount;
        }
    }

    /**
     * Its labels match the four properties written by ITEM's binder.
     */
    private static class ItemViewHolder {
        @IView
        TextView lblSkuName;

        @IView
        TextView lblCustomerName;

        @IView
        TextView lblAmount;

        @IView
        TextView lblPurposeName;
    }

    /**
     * Has only the two labels that SUMMARY's binder fills.
     */
    private static class SummaryViewHolder {
        @IView
        TextView lblSkuName;

        @IView
        TextView lblAmount;
    }
}
