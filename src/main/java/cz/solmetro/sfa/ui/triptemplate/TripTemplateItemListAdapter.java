/*
 * Android BaseAdapter that draws TripTemplateItems as customer rows, caching each row's views in a
 * ViewHolder and alternating even and odd backgrounds. The org unit's customer list layout, read
 * once at construction, decides whether the contact line shows the next planned visit date or the
 * contact and phone. The two-argument constructor with selection true also keeps a list of toggled
 * positions. items is null until setItems is called: getCount then returns 0, but getItem, addItem
 * and removeItem need it set.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.ui.customer.CustomerListItemLayout;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.ArrayList;
import java.util.List;

public class TripTemplateItemListAdapter extends BaseAdapter
{
    private final CustomerListItemLayout _layoutType;
    private final LayoutInflater _inflater;
    private final CustomerAddressFormatter _addressFormatter;
    private final Context _context;

    private List<TripTemplateItem> items;
    /**
     * Holds list positions, not entity ids. It is null unless the adapter was constructed with
     * selection true; in that case onItemClicked does nothing and getSelectedIds returns null.
     */
    private List<Integer> selectedItems;

    // CONSTRUCTOR
    public TripTemplateItemListAdapter(Context context) {
        this(context, false);
    }

    public TripTemplateItemListAdapter(Context context, boolean selection) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _addressFormatter = new CustomerAddressFormatter();
        if (selection)
            selectedItems = new ArrayList<>();

        _layoutType = OrgUnitSettings.getCustomerListItemLayout();
    }

    @Override
    public int getCount()
    {
        if(items == null)
            return 0;

        return items.size();
    }

    @Override
    public TripTemplateItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the row id, so ids are not stable when items move.
        return position;
    }

    /**
     * Sets list items
     */
    public void setItems(List<TripTemplateItem> items)
    {
        // Keeps the caller's list reference, so addItem and removeItem change that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        if (view == null)
        {
            // inflate view
            view = _inflater.inflate(R.layout.trip_template_item_list_item, parent, false);
            holder = new ViewHolder();

            // cache frequently used controls for better performance
            holder.name = view.findViewById(R.id.list_item_name);
            holder.address = view.findViewById(R.id.list_item_address);
            holder.contact = view.findViewById(R.id.list_item_contact);
            holder.lblSegment = view.findViewById(R.id.lblSegment);
            holder.lblType = view.findViewById(R.id.lblType);
            holder.scenario = view.findViewById(R.id.scenario);
            holder.icon = view.findViewById(R.id.list_item_icon);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder)view.getTag();

        final TripTemplateItem item = getItem(position);
        Customer customer = getCustomer(item);
        // When the customer cannot be loaded, the view is returned unbound: a recycled view keeps
        // the previous row's texts and a new one stays empty.
        if(customer == null) return view;

        // Even and odd positions get different selector drawables, and this runs again each time a
        // view is recycled.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.list_item_selector_even);
        } else {
            view.setBackgroundResource(R.drawable.list_item_selector_odd);
        }

        // get all necessary values and bind them to target controls
        if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
            holder.name.setText(customer.getName() + " (" + customer.getTenant().getName() + ")");
        } else {
            holder.name.setText(customer.getName());
        }
        holder.address.setText(_addressFormatter.format(_context, customer));

        // Only in this layout is the contact line blue, showing the next planned visit's
        // realization date, or empty when there is none.
        if(_layoutType.equals(CustomerListItemLayout.TYPE_SEGMENT_LASTVISIT_NEXTVISIT)) {
            holder.contact.setTextColor(ColorStateList.valueOf(Color.BLUE));
            ActivitySfa nextActivity = customer.getNextPlannedVisit();
            holder.contact.setText((nextActivity == null) ?
                    "" : nextActivity.getRealizationDate().toStringFormatted());
        } else {
            holder.contact.setText(customer.getContactName() + " " +
                    view.getContext().getString(R.string.phone_short_label) + " " + customer.getPhone());
        }
        // A missing segment or type shows an empty label, so a recycled row never keeps an old
        // value.
        holder.lblSegment.setText(customer.getSegment() == null ? "" : customer.getSegment().getName());
        holder.lblType.setText(customer.getType() == null ? "" : customer.getType().getName());
        holder.scenario.setText(item.getActivityAssigningScenarioId() != null ? item.getActivityAssigningScenario().getName() : "");
        holder.icon.setColor(customer.getColor());


        // return the view for the specified position
        return view;
    }

    /**
     * Any exception from loading the customer becomes null, and getView then skips binding.
     */
    private Customer getCustomer(TripTemplateItem item){
        // DO NOT DIE HERE - it may not exist anymore (deleted, ...)
        try {
            return item.getCustomer();
        }
        catch(Exception e){
            return null;
        }
    }


    public List<Integer> getSelectedIds()
    {
        return selectedItems;
    }

    public void onItemClicked(int position) {
        if (selectedItems == null) return;

        if (selectedItems.contains(position)) {
            // The cast selects remove(Object), which removes the value and not the element at that
            // index; e.g. with [5, 2], clicking position 2 removes the 2 and leaves [5].
            selectedItems.remove((Integer) position);
        } else {
            selectedItems.add(position);
        }
    }

    public List<TripTemplateItem> getItems()
    {
        return items;
    }

    public void addItem(TripTemplateItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(Integer index) {
        if(index == null) return;
        // intValue selects remove(int), which removes by index; a null index is ignored above.
        items.remove(index.intValue());
        notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        // Holds view references, this is a performance gain over calling
        // findViewById every time the adaptor requests a view
        TextView name;
        TextView address;
        TextView contact;
        TextView lblSegment;
        TextView lblType;
        TextView scenario;
        ListIcon icon;
    }
}
