/*
 * Lists the items of one complaint, loaded by the UUID in the fragment arguments. The adapter is
 * created and filled in onViewCreated, attached to the list only between onResume and onPause, and
 * dropped in onDestroy. When the complaint changes, onObjectChanged reloads the items. Clicking a
 * row opens that item's SKU detail, either as a dialog on large layouts or in DetailActivity.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ObjectChangeListener;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.UUID;

public class ComplaintItemsFragment extends ListFragmentBase implements ObjectChangeListener<CustomerComplaint>
{
    /* Data */
    private CustomerComplaintItemsListAdapter _adapter;

    public static ComplaintItemsFragment newInstance()
    {
        ComplaintItemsFragment f = new ComplaintItemsFragment();
        return f;
    }

    /*
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /*
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class's onCreateView still runs, but its returned view is not used; this
        // fragment supplies its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.complaint_items_fragment, container, false);
    }

    /*
     * @see android.app.Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // create the list adapter
        _adapter = new CustomerComplaintItemsListAdapter(getActivity());
        // The adapter must exist before updateList, which hands it the complaint's items.
        updateList();
    }

    /*
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The adapter is attached only while resumed. onPause detaches it, and the list is
        // re-attached here with whatever items it holds.
        this.setListAdapter(_adapter);
    }

    /*
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // With the adapter detached, the paused list view holds no reference to it.
        this.setListAdapter(null);
    }

    /*
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dropping the reference here means any list callback after destruction has no adapter to
        // use.
        _adapter = null;
    }

    /*
     * @see cz.solmetro.amber.ui.base.ListFragmentBase#onListItemClick(ListView, View,
     * int)
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position)
    {
        super.onListItemClick(listView, view, position);

        // The row position indexes straight into the adapter, and the SKU is taken from that
        // complaint item.
        Sku sku = _adapter.getItem(position).getSku();

        // The large_layout boolean resource chooses between a dialog on this screen and a separate
        // detail activity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            // here we need to show a dialog
            ProductDetailDialog detail = ProductDetailDialog.newInstance(this, sku.getId());
            detail.show(getFragmentManager(), "detail");
        } else {
            // here we need to open detail activity
            Bundle arguments = new Bundle();
            // DetailActivity receives the SKU id under "id" and the provider class for the detail
            // fragment under "detail".
            arguments.putSerializable("id", sku.getId());
            arguments.putSerializable("detail", ProductsDetailFragmentProvider.class);
            Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
            detailIntent.putExtras(arguments);
            startActivity(detailIntent);
        }
    }

    private void updateList()
    {
        // This uses the same argument key as the header fragment, so both fragments show the same
        // complaint.
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
        _adapter.setItems(complaint.getItems());
    }

    private Object getTarget()
    {
        if (getTargetFragment() == null)
            return getActivity();

        return getTargetFragment();
    }

    @Override
    public void onObjectChanged(CustomerComplaint object)
    {
        // Any change reloads the complaint from the DAO by its argument id and replaces the
        // adapter's whole item list, rather than using the object passed in.
        updateList();
    }
}
