/*
 * Renders one list row per customer of a business target. Each row's icon colour and status line
 * come from the customer's most recent active link to that target. When there is no link, they
 * come from the customer's next planned activity from today onward. Both lookups run as database
 * queries inside updateView, once per row binding.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.ActivityBusinessTargetFilter;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.Collections;
import java.util.List;

public class BusinessTargetCustomerListAdapter extends EntitiesAdapterBase<Customer> {

    /**
     * Target whose links are searched for every row; it is fixed at construction.
     */
    private BusinessTarget _businessTarget;

    public BusinessTargetCustomerListAdapter(Context ctx, BusinessTarget businessTarget, List<Customer> items) {
        super(ctx, items);

        _businessTarget = businessTarget;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.business_target_customers_list_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View convertView, Customer customer, int position) {
        ViewHolder holder = ((ViewHolder) convertView.getTag());

        ActivityBusinessTarget lastActivityBusinessTarget = findLastActivityBusinessTarget(customer);

        // The planned-activity query runs only when no link exists, because a link's own data
        // takes precedence in both the colour and the text.
        ActivitySfa scheduledActivitySf = null;
        if (lastActivityBusinessTarget == null) {
            ActivitySfaFilter filter = new ActivitySfaFilter();
            filter.state = ActivityState.PLANNED;
            filter.customerId = customer.getId();
            filter.realizationDateFrom = SfaDate.getToday();
            filter.sorting = ActivitySfaFilter.getSortByRealizationDate();
            // With sorting by realization date and a one-row limit, this yields the first planned
            // activity in that order dated today or later, or null.
            filter.limitRows = 1L;
            scheduledActivitySf = new EntityCollection<>(ActivitySfa.class, filter).first();
        }

        // isMarkedAsFulfilled is a tri-state Boolean: null gives orange, false gives red, true
        // gives green. The null check must come before the negation, because negating a null
        // Boolean throws NullPointerException on unboxing. Without a link, teal means something is
        // planned and light blue means nothing is.
        int colorResId = 0;
        if (lastActivityBusinessTarget == null) {
            if (scheduledActivitySf == null) {
                colorResId = R.color.sfa_blue_light;
            } else {
                //naplanovano
                colorResId = R.color.sfa_teal;
            }
        } else if (lastActivityBusinessTarget.isMarkedAsFulfilled() == null) {
            //jiz plneno, ale nevyhodnocenu... neco deje, ale jeste se nevi
            colorResId = R.color.sfa_orange;
        } else if (!lastActivityBusinessTarget.isMarkedAsFulfilled()) {
            colorResId = R.color.sfa_red;
        } else {
            colorResId = R.color.sfa_green;
        }
        // The colour resource is passed through the string resource lookup before reaching the
        // icon.
        holder.imgIcon.setColor(SfaApp.getResString(colorResId));

        holder.lblCustomerName.setText(customer.getName());
        holder.lblCustomerAddress.setText(customer.getAddress());
        // A missing type or segment shows as empty text rather than failing.
        holder.lblCustomerType.setText(customer.getType() == null ? "" : customer.getType().getName());
        holder.lblCustomerSegment.setText(customer.getSegment() != null ? customer.getSegment().getName() : "");
        // Mirrors the colour logic. For example, a link whose activity has a realization date and
        // is marked false shows that formatted date, " - ", then the unfulfilled text. With no
        // link, the text is either the not-planned text alone or the planned activity's date
        // followed by the planned text.
        String lastCompletedDate =
                        lastActivityBusinessTarget == null ?
                                (
                                    scheduledActivitySf == null ?
                                    SfaApp.getResString(R.string.not_planned) :
                                     scheduledActivitySf.getRealizationDate().toStringFormatted() + " - " + SfaApp.getResString(R.string.planned)
                                ) :
                        lastActivityBusinessTarget.getActivity().getRealizationDate().toStringFormatted() + " - " +
                                (lastActivityBusinessTarget.isMarkedAsFulfilled() != null ?
                                (lastActivityBusinessTarget.isMarkedAsFulfilled() ?
                                        SfaApp.getResString(R.string.fulfilled) : SfaApp.getResString(R.string.unfulfilled))
                                        : SfaApp.getResString(R.string.not_solved));
        holder.lblLastCompletedDate.setText(lastCompletedDate);
    }

    /**
     * Loads all active links for this target and customer, sorts them in memory with
     * dateComparator, and returns the head, or null when there are none. Which link counts as last
     * depends entirely on that comparator's order.
     */
    private ActivityBusinessTarget findLastActivityBusinessTarget(Customer customer) {
        ActivityBusinessTargetFilter filter = new ActivityBusinessTargetFilter();
        filter.businessTargetId = _businessTarget.getId();
        filter.customerId = customer.getId();
        filter.state = EntityState.Active;

        EntityCollection<ActivityBusinessTarget> result = new EntityCollection<>(getDao(ActivityBusinessTarget.class), filter);
        Collections.sort(result, ActivityBusinessTarget.dateComparator);

        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    private static class ViewHolder
    {
        @IView
        ListIcon imgIcon;

        @IView
        TextView lblCustomerName;

        @IView
        TextView lblCustomerAddress;

        @IView
        TextView lblCustomerType;

        @IView
        TextView lblCustomerSegment;

        @IView
        TextView lblLastCompletedDate;

    }
}
