/*
 * Renders precomputed CustomerListItem rows, whose texts and colors come ready from the item. The
 * exception is the next planned visit, which is queried on each bind when the org unit layout asks
 * for it. The selection mode given at construction decides how onItemClicked updates the list of
 * selected ids that getSelectedIds returns. Row views are recycled through a view holder, as in
 * the other customer adapter.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Customer List Adapter rendering prepared CustomerListItem entries.
 * Does not listen to any data changes.
 * Notify data set changed must be called manually
 *
 */
public class CustomerListAdapter2 extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<CustomerListItem> items;
    /**
     * Always created, so getSelectedIds returns an empty list rather than null before any click.
     */
    private final List<UUID> selectedItems;
    /**
     * Values other than 1 and 2, including the 0 set by the one-argument constructor, leave the
     * selection unchanged on click.
     */
    private final int selectionType;
    private final CustomerListItemLayout _layoutType;

    public CustomerListAdapter2(Context context)
    {
        // Uses selection type 0, so clicks never change the selection.
        this(context, 0);
    }
    
    public CustomerListAdapter2(Context context, int selectionType)
    {
        this.inflater = LayoutInflater.from(context);
        this.selectedItems = new ArrayList<>();
        this.selectionType = selectionType;
        _layoutType = OrgUnitSettings.getCustomerListItemLayout();
    }

    @Override
    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public CustomerListItem getItem(int position)
    {
        return this.items.get(position);
    }

    public void setItems(List<CustomerListItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.customer_list_item, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.list_item_name);
            holder.address = (TextView)convertView.findViewById(R.id.list_item_address);
            holder.contact = (TextView)convertView.findViewById(R.id.list_item_contact);
            holder.lblSegment = (TextView)convertView.findViewById(R.id.lblSegment);
            holder.lblType = (TextView)convertView.findViewById(R.id.lblType);
            holder.lastVisitDate = (TextView)convertView.findViewById(R.id.list_item_last_visit_date);
            holder.daysFromLastVisit = (TextView)convertView.findViewById(R.id.list_item_days_from_last_visit);
            holder.icon = (ListIcon)convertView.findViewById(R.id.list_item_icon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Alternates backgrounds by position parity. The background is applied on every bind
        // because recycled rows keep the old one.
        int etBackground = position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd;
        convertView.setBackgroundResource(etBackground);

        CustomerListItem customer = this.items.get(position);
        holder.name.setText(customer.getName());
        holder.address.setText(customer.getAddress());

        if (_layoutType.equals(CustomerListItemLayout.TYPE_SEGMENT_LASTVISIT_NEXTVISIT))
        {
            holder.contact.setTextColor(ColorStateList.valueOf(Color.BLUE));
            // Runs a DAO query on each bind of each row, because the item carries no next-visit
            // data.
            ActivitySfa activity = getNextPlannedVisit(customer.getId());
            holder.contact.setText(activity == null ? "" : activity.getRealizationDate().toStringFormatted());
        }
        else
        {
            holder.contact.setText(customer.getContact());
        }

        holder.lblSegment.setText(customer.getSegmentName());
        holder.lblType.setText(customer.getTypeName());
        holder.lastVisitDate.setText(customer.getLastVisitDate());
        holder.daysFromLastVisit.setText(customer.getDaysFromLastVisit());
        // The frequency color is taken ready-made from the item and applied to both visit columns.
        holder.lastVisitDate.setTextColor(customer.getFrequencyColor());
        holder.daysFromLastVisit.setTextColor(customer.getFrequencyColor());
        holder.icon.setColor(customer.getCustomerColor());

        return convertView;
    }

    public List<UUID> getSelectedIds()
    {
        return this.selectedItems;
    }

    public void onItemClicked(UUID customerId)
    {
        if (this.selectedItems == null)
        {
            return;
        }

        // 1 = single selection, 2 = multi selection
        if (this.selectionType == 1)
        {
            // Single selection clears first, so the list never holds more than one id. Clicking
            // the selected customer again keeps it selected.
            this.selectedItems.clear();
            this.selectedItems.add(customerId);
        }
        else if (this.selectionType == 2)
        {
            // Multi selection toggles: an absent id is added and a present id is removed.
            if (this.selectedItems.contains(customerId))
            {
                this.selectedItems.remove(customerId);
            }
            else
            {
                this.selectedItems.add(customerId);
            }
        }
    }

    /**
     * Finds the customer's activities realized today or later in the PLANNED or STARTED state.
     * They are sorted by realization date, and the first one is returned, or null when none match.
     * For example, a planned visit tomorrow and a started one next week give whichever comes first
     * in that sort order.
     */
    public ActivitySfa getNextPlannedVisit(UUID customerId)
    {
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.customerId = customerId;

        filter.realizationDateFrom = SfaDate.getToday();

        filter.states = new ArrayList<>(2);
        filter.states.add(ActivityState.PLANNED);
        filter.states.add(ActivityState.STARTED);

        filter.sorting = ActivitySfaFilter.getSortByRealizationDate();
        // Uses the application singleton's DAO, as the adapter has no fragment or activity to get
        // one from.
        List<ActivitySfa> activities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);

        if (activities.size() > 0)
        {
            return activities.get(0);
        }

        return null;
    }

    private static class ViewHolder
    {
        TextView name;
        TextView address;
        TextView contact;
        TextView lblSegment;
        TextView lblType;
        TextView lastVisitDate;
        TextView daysFromLastVisit;
        ListIcon icon;
    }
}
