/*
 * Renders Customer entities as list rows and can optionally track a set of selected customer ids.
 * setItems supplies the list, and getView binds each row through a recycled view holder. getView
 * formats the address, the last visit date and the days since the last visit, and colors them by
 * visit frequency. The row layout mode is read once from org unit settings, and it picks whether
 * the contact line shows the next planned visit or the contact name and phone. When selectable,
 * onItemClicked toggles ids that getSelectedIds exposes.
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

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerListAdapter extends BaseAdapter
{
    private final Context _context;
    private final LayoutInflater _inflater;    
    /**
     * Null until setItems is called. getCount reports zero in that state, while getItem and
     * getView expect a list to be present.
     */
    private List<Customer> _items;
    private final LastVisitDateFormatter _lastVisitDateFormatter;
    private final NullableNumberFormatter<Long> _daysFromLastVisitFormatter;
    private final CustomerAddressFormatter _addressFormatter;
    /**
     * Created only by the selectable constructor. Otherwise it stays null, getSelectedIds returns
     * null and clicks are ignored.
     */
    private List<UUID> _selectedItems;
    /**
     * Read once at construction, so a settings change only takes effect in a new adapter.
     */
    private final CustomerListItemLayout _layoutType;

    public CustomerListAdapter(Context context)
    {
        this(context, false);
    }
    
    public CustomerListAdapter(Context context, boolean selectable)
    {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _lastVisitDateFormatter = new LastVisitDateFormatter();
        _daysFromLastVisitFormatter = new NullableNumberFormatter<Long>(NullableNumberFormatter.SpareValue.NULL_ONLY);
        _addressFormatter = new CustomerAddressFormatter();
        _layoutType = OrgUnitSettings.getCustomerListItemLayout();
        
        if (selectable)
        {
            _selectedItems = new ArrayList<UUID>();
        }
    }    
        
    @Override
    public int getCount()
    {
        return _items == null ? 0 : _items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The row position is used as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public Customer getItem(int position)
    {
        return _items.get(position);
    }

    public void setItems(List<Customer> items)
    {
        // Keeps the given list reference and asks attached views to redraw.
        _items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) 
        {            
            convertView = _inflater.inflate(R.layout.customer_list_item, parent, false);
            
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

        Customer customer = _items.get(position);
        
        // The background is set on every bind because a recycled view keeps its previous one. For
        // example, position 4 gets the even selector and position 5 the odd one.
        if (position % 2 == 0)
        {
            convertView.setBackgroundResource(R.drawable.list_item_selector_even);
        }
        else 
        {
            convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
        }

        Customer.Properties.NAME.updateControlText(holder.name, customer.getName());
        holder.address.setText(_addressFormatter.format(_context, customer));
        
        // The next-visit layout shows the next planned visit's realization date in blue, or
        // nothing when there is none. The other layout joins the contact name, the short phone
        // label and the phone with spaces.
        if (_layoutType.equals(CustomerListItemLayout.TYPE_SEGMENT_LASTVISIT_NEXTVISIT))
        {
            holder.contact.setTextColor(ColorStateList.valueOf(Color.BLUE));
            ActivitySfa activity = customer.getNextPlannedVisit();
            holder.contact.setText(activity == null ? "" : activity.getRealizationDate().toStringFormatted());            
        }
        else 
        {
            holder.contact.setText(customer.getContactName() + " " + _context.getString(R.string.phone_short_label) + " " +  customer.getPhone());
        }

        holder.lblSegment.setText(customer.getSegment() == null ? "" : customer.getSegment().getName());
        holder.lblType.setText(customer.getType() == null ? "" : customer.getType().getName());
        holder.lastVisitDate.setText(_lastVisitDateFormatter.format(_context, customer.getLastVisitDate()));
           
        try
        {
            // A null date shows "-". Any exception thrown while formatting is logged and the cell
            // shows "?" instead.
            holder.lastVisitDate.setText(customer.getLastVisitDate() == null ? "-" : new DateString<>(() -> _context, (Date value) -> {
                return value;
            }).apply(customer.getLastVisitDate()));
        } catch (Exception e)
        {
            LogMessage.logException(e);
            holder.lastVisitDate.setText("?");
        }        
           
        holder.daysFromLastVisit.setText(_daysFromLastVisitFormatter.format(_context, customer.getDaysFromLastVisit()));
        // Red marks a customer whose visit frequency is exceeded, and otherwise the gray02 color
        // resource is used. The same color goes to both visit columns.
        final ColorStateList frequencyColor = (customer.isFrequencyOver() ? ColorStateList.valueOf(Color.RED) : ContextCompat.getColorStateList(_context, R.color.gray02));
        holder.lastVisitDate.setTextColor(frequencyColor);
        holder.daysFromLastVisit.setTextColor(frequencyColor);
        holder.icon.setColor(customer.getColor());
        
        return convertView;
    }

    public List<UUID> getSelectedIds()
    {
        return _selectedItems;
    }
    
    /**
     * Toggles membership: an id not yet selected is added, and an id already selected is removed.
     * Nothing happens when the adapter was not created as selectable.
     */
    public void onItemClicked(UUID customerId)
    {
        if (_selectedItems == null)
        {
            return;
        }

        if (_selectedItems.contains(customerId))
        {
            _selectedItems.remove(customerId);
        }
        else 
        {
            _selectedItems.add(customerId);
        }
    }    
    
    /**
     * Caches a row's child views in its tag, so rebinding skips the findViewById lookups.
     */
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
