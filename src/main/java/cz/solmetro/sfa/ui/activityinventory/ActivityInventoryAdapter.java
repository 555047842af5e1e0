/*
 * Fills each inventory row from the ActivityInventory entity and its related visit. The title is
 * the visit's realization date, the subtitle is a place name, and a third line gives the three
 * item counts with their captions. updateView reads the holder back from the view's tag, so it
 * relies on the holder created by getNewViewHolderInstance.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.base.ActivityInventoryBase;

/**
 * Rows of the finished checks of an inventory: the date of the visit and where the check was made
 * (customer or store), then the counted, differing and verified items.
 */
public class ActivityInventoryAdapter extends ListAdapterBase<ActivityInventory> {

    private static class ViewHolder {
        @IView TextView lblTitle;
        @IView TextView lblSubTitle;
        @IView TextView lblCounts;
    }

    public ActivityInventoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sales_activity_inventory_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        // updateView casts the view's tag to this type, so a different holder type here would fail
        // with ClassCastException.
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ActivityInventory item, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Context context = view.getContext();

        ActivitySfa activity = item.getActivity();
        // A row without a visit, or whose visit has no realization date, gets an empty title
        // instead of failing.
        String date = activity == null || activity.getRealizationDate() == null ? "" : activity.getRealizationDate().toStringFormatted();
        holder.lblTitle.setText(date);

        // A customer's store is shown by the customer's name, a personal store by its own name.
        String place = "";
        // The customer is used whenever the visit has one, the store only otherwise; with neither,
        // the subtitle is empty.
        if (activity != null && activity.getCustomer() != null) {
            place = activity.getCustomer().getName();
        } else if (item.getSkuStore() != null) {
            place = item.getSkuStore().getName();
        }
        holder.lblSubTitle.setText(place);

        // The captions come from the entity's property metadata. With counts 12, 3 and 9, the line
        // reads "caption: 12, caption: 3, caption: 9", each caption being the one for that count.
        holder.lblCounts.setText(
                ActivityInventoryBase.Properties.INVENTORY_ITEMS_COUNT.getCaptionText(context) + ": " + item.getInventoryItemsCount() + ", "
                        + ActivityInventoryBase.Properties.DISCREPANCY_ITEMS_COUNT.getCaptionText(context) + ": " + item.getDiscrepancyItemsCount() + ", "
                        + ActivityInventoryBase.Properties.VERIFIED_ITEMS_COUNT.getCaptionText(context) + ": " + item.getVerifiedItemsCount());
    }
}
