/*
 * Feeds a ListView from an OrderItemCollection and hands building and filling each row to a
 * ListItemControl. The list stays empty until setItems gives it a collection.
 */
package cz.solmetro.sfa.ui.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderItemCollection;

public class OrderItemListAdapter extends BaseAdapter {

    private OrderItemCollection items;
    private ListItemControl<OrderItem> listItem;


    public OrderItemListAdapter(ListItemControl<OrderItem> listItem) {
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        // Before setItems the collection is null and the list shows no rows.
        if(items == null){
            return 0;
        } else {
            return items.getSize();
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A recycled row is filled again; only a missing one is built by the control.
            if (convertView == null) {
                convertView = listItem.view(parent);
            }

            listItem.update(convertView, items.get(position), position);
            return convertView;
        } catch (Exception e) {
            LogMessage.logException(e);
            return new View(convertView.getContext());
        }
    }

    /**
     * Replaces the collection and notifies the list, which then asks again for the count and every
     * visible row.
     */
    public void setItems(OrderItemCollection items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
