/*
 * Renders customer distributors as list rows and, when built with selection enabled, tracks a set
 * of selected distributor ids that is toggled by clicks. The base adapter supplies the row layout
 * and the ViewHolder; updateView reads the holder from the row's tag and fills the icon colour
 * from the distributor's state and the three text fields.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerDistributor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerDistributorListAdapter extends ListAdapterBase<CustomerDistributor> {
    /**
     * When selection is disabled this stays null, so getSelectedIds returns null and clicks are
     * ignored.
     */
    private List<UUID> _selectedItems;

    public CustomerDistributorListAdapter(Context context, List<CustomerDistributor> data, boolean withSelection) {
        super(context, data);

        if(withSelection) {
            _selectedItems = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_distributor_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, CustomerDistributor dataItem, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        // The icon colour is taken directly from the distributor's state value.
        viewHolder.imgIcon.setColor(dataItem.getState());
        viewHolder.lblName.setText(dataItem.getName());
        viewHolder.lblAddress.setText(dataItem.getAddress());
        viewHolder.lblContact.setText(dataItem.getContact());
    }

    /**
     * Get selected items
     */
    public List<UUID> getSelectedIds() {
        return _selectedItems;
    }

    /**
     * Toggles the id: the first click adds it and a second click on the same id removes it, and
     * checking contains first keeps duplicates out of the list.
     */
    public void onItemClicked(UUID id) {
        if(_selectedItems == null)
            return;

        // Select/unselect
        if(_selectedItems.contains(id)) {
            _selectedItems.remove(id);
        } else {
            _selectedItems.add(id);
        }
    }

    /**
     * View holder
     */
    private static class ViewHolder {
        @IView
        ListIcon imgIcon;
        @IView
        TextView lblName;
        @IView
        TextView lblAddress;
        @IView
        TextView lblContact;
    }
}
