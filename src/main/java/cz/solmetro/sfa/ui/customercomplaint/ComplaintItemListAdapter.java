package cz.solmetro.sfa.ui.customercomplaint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.sfa.data.ComplaintItemListItem;

import java.util.List;

/**
 * List adapter binds {@link ComplaintItemListItem} items to the list items via
 * provided {@link ListItemControl}.
 */
final class ComplaintItemListAdapter extends BaseAdapter
{
    /**
     * The control is fixed for the adapter's lifetime, while the item list can be replaced through
     * setItems.
     */
    private final ListItemControl<ComplaintItemListItem> listItem;
    private List<ComplaintItemListItem> items;

    /**
     * Initializes a new instance of the {@link ComplaintItemListAdapter} class.
     * 
     * @param listItem
     *            The {@link ListItemControl} control to bind to a list item.
     */
    public ComplaintItemListAdapter(ListItemControl<ComplaintItemListItem> listItem) {

        this.listItem = listItem;
    }

    /*
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // Until setItems is called, or after it is called with null, the list reports zero rows.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /*
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public ComplaintItemListItem getItem(int position)
    {
        return this.items.get(position);
    }

    /*
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        // The row position is used as the id, so ids are not stable across a setItems call.
        return position;
    }

    /*
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    /**
     * Gets list item for the position specified.
     * 
     * <p>
     * When control fails, exception is handled and empty view is returned
     * instead to avoid app fail.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // An exception from the control is logged, and a blank View is returned instead of
        // crashing the list.
        try {
            if (view == null) {
                view = this.listItem.view(parent);
            }

            this.listItem.update(view, this.items.get(position), position);

            return view;
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // If view() itself threw while view was null, this line would throw a NullPointerException
        // instead of returning a blank view.
        return new View(view.getContext());
    }

    /**
     * Sets the items for this adapter.
     * 
     * @param items
     *            The list of {@link ComplaintItemListItem} items for this
     *            adapter.
     */
    public void setItems(List<ComplaintItemListItem> items)
    {
        this.items = items;
        // The list is replaced by reference, so later external changes to it show only after
        // another notify.
        notifyDataSetChanged();
    }
}
