/*
 * Lists what remains to be done for one inventory, picking the source by the kind of inventory.
 * For a personal inventory it shows users from InventoryRemainUsersLoader as plain text rows;
 * otherwise it shows customers from InventoryRemainCustomersLoader through a CustomerListAdapter.
 * The inventory is loaded from the item_id argument when present, or else taken from an
 * IInventoryProvider parent. _inventory must be resolved in onActivityCreated before the loader is
 * created and before onResume sets the title, because both read it.
 */
package cz.solmetro.sfa.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.ui.customer.CustomerListAdapter;

import java.util.List;
import java.util.UUID;

public class InventoryRemainFragment extends ListFragmentBase {

    /**
     * Resolved in onActivityCreated, then read by both loader factories and by updateControls.
     */
    private Inventory _inventory;

    private ArrayAdapter<User> _userAdapter;
    private CustomerListAdapter _customerAdapter;

    private TextView emptyView;
    private TextView txtTitle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Arguments take precedence over the parent here, the reverse of the order used by the
        // header fragment.
        if (getArguments() != null && getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            UUID inventoryId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            _inventory = getDao(Inventory.class).load(inventoryId);
        } else if (getParent(IInventoryProvider.class, true) != null) {
            _inventory = getInventoryFromParent();
        }


        // Both branches use loader id 1, but only one of them is started for a given inventory,
        // chosen by isPersonal.
        if (_inventory.isPersonal()) {
            getLoaderManager().initLoader(1, null, _usersLoaderListener);
        } else {
            getLoaderManager().initLoader(1, null, _customersLoaderListener);
        }
    }

    private LoaderManager.LoaderCallbacks<EntityResult<List<Customer>>> _customersLoaderListener =
            new LoaderManager.LoaderCallbacks<EntityResult<List<Customer>>>() {

                @Override
                public Loader<EntityResult<List<Customer>>> onCreateLoader(int i, Bundle args) {
                    return new InventoryRemainCustomersLoader(getActivity(), _inventory.getId());
                }

                @Override
                public void onLoadFinished(Loader<EntityResult<List<Customer>>> loader, EntityResult<List<Customer>> result) {
                    // Each finished load builds a new adapter that replaces the previous one, and
                    // then fills it with the loaded list.
                    _customerAdapter = new CustomerListAdapter(getActivity());
                    setListAdapter(_customerAdapter);
                    _customerAdapter.setItems(result.getEntity());

                }

                @Override
                public void onLoaderReset(Loader<EntityResult<List<Customer>>> loader) {

                }
            };

    private LoaderManager.LoaderCallbacks<EntityResult<List<User>>> _usersLoaderListener =
            new LoaderManager.LoaderCallbacks<EntityResult<List<User>>>() {

                @Override
                public Loader<EntityResult<List<User>>> onCreateLoader(int i, Bundle args) {
                    return new InventoryRemainUsersLoader(getActivity(), _inventory);
                }

                @Override
                public void onLoadFinished(Loader<EntityResult<List<User>>> loader, EntityResult<List<User>> result) {
                    // ArrayAdapter with simple_list_item_1 shows each User through its toString.
                    _userAdapter = new ArrayAdapter<User>(getActivity(), android.R.layout.simple_list_item_1, result.getEntity());
                    setListAdapter(_userAdapter);
                }

                @Override
                public void onLoaderReset(Loader<EntityResult<List<User>>> loader) {
                }
            };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies emptyView and txtTitle, and updateControls uses both.
        View view = inflater.inflate(R.layout.inventory_remain_fragment, container, false);

        emptyView = view.findViewById(R.id.emptyView);
        txtTitle = view.findViewById(R.id.txtTitle);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, setting the title and the list's empty view again.
        updateControls();
    }

    private void updateControls() {
        txtTitle.setText(_inventory.getName());
        // The list shows this view whenever the current adapter has no items.
        getListView().setEmptyView(emptyView);
    }

    private Inventory getInventoryFromParent() {
        // Looks up the parent again rather than caching it, so the parent must still be reachable
        // when this is called.
        return getParent(IInventoryProvider.class, true).getInventory();
    }


    public static InventoryRemainFragment newInstance() {
        return new InventoryRemainFragment();
    }

    /**
     * Uses the same target-fragment wiring as the header fragment. The detail provider creates tab
     * "3" through this overload.
     */
    public static InventoryRemainFragment newInstance(Fragment hostFragment) {
        InventoryRemainFragment fragment = new InventoryRemainFragment();
        fragment.setTargetFragment(hostFragment, 0);

        return fragment;
    }
}
