/*
 * Lists the SKU catalogues of one customer and opens a catalogue's item list when one is tapped.
 * onCreate resolves the customer id, preferring the hosting activity when it is an
 * ICustomerProvider over the id in the arguments. onViewCreated then sets the title to the
 * customer's name and builds the adapter. The adapter is attached in onResume, detached in onPause
 * and dropped in onDestroy. Every customer access reloads the entity from its DAO by the stored
 * id.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.products.SkuCatalogueItemListActivity;

import java.util.UUID;

public class CustomerListingFragment extends ListFragmentBase
{
    /**
     * Stays null when there are no arguments, or when the host provides no customer and the
     * argument key is missing.
     */
    private UUID customerId;
    private SkuCatalogueForCustomerAdapter _adapter; 

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, the host activity is not consulted either, and the id is left unset.
        if (getArguments() == null)
        {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity instanceof ICustomerProvider)
        {
            customerId = ((ICustomerProvider)activity).getCustomer().getId();
        }
        else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
        {
            // Reads the id stored as a serializable UUID under the detail provider's item id key.
            customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.customer_listing_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        TextView title = (TextView)view.findViewById(R.id.customer_listing_title);
        title.setText(getCustomer().getName());

        ListView listView = getListView();
        // updateList creates _adapter, so it has to run before the adapter is handed to the list
        // view.
        updateList();
        listView.setAdapter(_adapter);
        setListAdapter(_adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position)
    {
        super.onListItemClick(l, v, position);

        // The list has no header row, so the position is the catalogue's index.
        SkuCatalogue catalogue = (SkuCatalogue) getListAdapter().getItem(position);
        
        try
        {
            // Starts the catalogue item list activity for the tapped catalogue's id, launched on
            // behalf of this fragment.
            new ActivityStart<>(new FragmentOrActivity(() -> {return this;}), new SkuCatalogueItemListActivity.ActivityIntent(getContext(), catalogue.getId())).execute(null);                
        } catch (Exception e)
        {
            LogMessage.logException(e);
            InformationDialog.newInstance(null, getString(R.string.sku_catalogue), getString(R.string.unknown_error), getString(R.string.ok)).show(getFragmentManager(), "Error");
        }
    }
    

    @Override
    public void onResume()
    {
        super.onResume();
        // Reattaches the adapter built in onViewCreated after onPause detached it.
        setListAdapter(_adapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        setListAdapter(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _adapter = null;
    }

    private void updateList()
    {
        // Each call builds a new adapter filled with the customer's current catalogues.
        _adapter = new SkuCatalogueForCustomerAdapter(getActivity());
        _adapter.setItems(getCustomer().getSkuCatalogues());
    }

    private Customer getCustomer()
    {
        // Loads by the resolved id each time, so callers see the stored state rather than a cached
        // instance.
        return getDao(Customer.class).load(customerId);
    }
}
