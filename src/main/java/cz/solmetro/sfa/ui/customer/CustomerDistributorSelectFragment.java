/*
 * Shows a dialog where the user picks distributors not yet assigned to a customer, then saves each
 * pick as an active assignment on Apply. The customer id travels in the fragment arguments through
 * Args. onCreateDialog inflates the layout, wires the views, then fills the list. Each filter
 * keystroke rebuilds the list adapter and carries the checked ids forward. On Apply, new
 * assignments get positions after the customer's current last one, and DistributorUtils is then
 * asked to set the primary distributor; any exception is logged and shown in an information
 * dialog.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.utils.DistributorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerDistributorSelectFragment extends DialogFragmentBase {

    // Constructors

    public CustomerDistributorSelectFragment() {
    }


    // Methods

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view
        View view = createView();
        // findViews must run before updateData, which writes to txtTitle, txtFilter and listView;
        // these stay null until findViews assigns them.
        findViews(view);
        updateData();

        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Get params
                    Args args = new Args(getArguments());

                    // The customer is loaded again from the arguments at click time rather than
                    // kept from updateData.
                    Customer customer = getDao(Customer.class).load(args.customer());

                    // Get selected items
                    CustomerDistributorListAdapter adapter = (CustomerDistributorListAdapter) listView.getAdapter();

                    // Positions continue in steps of 10 after the value returned here. For
                    // example, if it returns 30 and two ids are selected, they get 40 and 50, in
                    // the order getSelectedIds yields them.
                    int lastPosition = DistributorUtils.getLastPositionInAllDistributorsForCustomer(args.customer());

                    // Save assigned distributor to customer
                    for ( UUID distributorId : adapter.getSelectedIds()) {
                        lastPosition = lastPosition + 10;

                        CustomerAssignedDistributor assignedDistributor = new CustomerAssignedDistributor();
                        assignedDistributor.setState(EntityState.Active);
                        assignedDistributor.setCustomerDistributorId(distributorId);
                        assignedDistributor.setCustomer(customer);
                        assignedDistributor.setPosition(lastPosition);
                        // If any save throws, control jumps to the catch, so the remaining ids and
                        // the primary-distributor call are skipped.
                        assignedDistributor.save();
                    }

                    // Reached only when every selected id was saved without throwing.
                    DistributorUtils.setPrimaryDistributorForCustomer(customer.getId());
                } catch (Exception e) {
                    LogMessage.logException(e);

                    InformationDialog
                            .newInstance(
                                    null,
                                    getString(R.string.distributors),
                                    getString(R.string.unknown_error),
                                    getString(R.string.ok))
                            .show(getFragmentManager(), "Error");
                }
            }
        });
        // A null listener makes Cancel just dismiss the dialog without saving.
        builder.setNegativeButton(R.string.cancel, null);

        // Build dialog
        return builder.create();
    }


    // Private fields

    private ListView listView;
    private TextView txtTitle;
    private EditText txtFilter;


    // Private methods

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog, not a container, hosts the view.
        return inflater.inflate(R.layout.customer_distributor_select_fragment, null);
    }

    private void findViews(View view){
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        txtFilter = (EditText) view.findViewById(R.id.txtFilter);
        listView = (ListView) view.findViewById(R.id.list);

        // Setup filter
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change reloads the customer, reruns the distributor query and
                // rebuilds the adapter.
                updateData();
            }
        });
    }

    /**
     * Lists active distributors in the customer's areas that match the quick filter, drops those
     * already assigned to the customer, and installs a fresh adapter that keeps prior selections.
     */
    private void updateData(){
        // Get params
        Args args = new Args(getArguments());

        // Load customer
        Customer customer = getDao(Customer.class).load(args.customer());

        // Fill fields
        txtTitle.setText(customer.getName());

        // Setup listview
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Registered again on each call, replacing the previous listener. It passes the clicked
        // row's id to the adapter, which holds the selection state read on Apply.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicked
                CustomerDistributorListAdapter adapter = (CustomerDistributorListAdapter) listView.getAdapter();

                adapter.onItemClicked(adapter.getItem(position).getId());

                view.setActivated(true);
                adapter.notifyDataSetChanged();
            }
        });

        // Get assigned distributors
        List<CustomerAssignedDistributor> assignedDistributors = DistributorUtils.getDistributorsForCustomer(args.customer(), false);

        // Filter the same distributors from available distributors
        CustomerDistributorFilter CustomerDistributorFilter = new CustomerDistributorFilter();
        // Exclusion below relies on CustomerDistributor equality through List.contains.
        List<CustomerDistributor> alreadyUsedCustomerDistributors = new ArrayList<>();
        for (CustomerAssignedDistributor assignedDistributor : assignedDistributors) {
            alreadyUsedCustomerDistributors.add(assignedDistributor.getCustomerDistributor());
        }

        // Set filter
        CustomerDistributorFilter.state = EntityState.Active;
        // Empty filter text is passed as null rather than as an empty string.
        CustomerDistributorFilter.quickFilter = txtFilter.getText().toString().isEmpty() ? null : txtFilter.getText().toString();
        CustomerDistributorFilter.areaIds = customer.getAreaIds();

        // Load distributors
        List<CustomerDistributor> availableDistributors = new ArrayList<>();
        for (CustomerDistributor distributor : getDao(CustomerDistributor.class).getByFilter(CustomerDistributorFilter)) {
            if (!alreadyUsedCustomerDistributors.contains(distributor)) {
                availableDistributors.add(distributor);
            }
        }

        // Setup list adapter
        CustomerDistributorListAdapter oldAdapter = (CustomerDistributorListAdapter) listView.getAdapter();
        CustomerDistributorListAdapter adapter = new CustomerDistributorListAdapter(getContext(), availableDistributors, true);
        // A new adapter is built on every call, including each filter keystroke. Checked items
        // live in the adapter, so they are copied over from the previous one.
        if (oldAdapter != null) {
            // Previous ids are replayed whether or not they appear in the newly filtered list.
            for (UUID distributorId : oldAdapter.getSelectedIds()) {
                adapter.onItemClicked(distributorId);
            }
        }
        listView.setAdapter(adapter);
        // The ListView's checked rows are synced row by row from the adapter's selected ids after
        // the adapter is swapped.
        for (int i = 0; i < adapter.getCount(); i++) {
            listView.setItemChecked(i, adapter.getSelectedIds().contains(adapter.getItem(i).getId()));
        }
    }

    // Fragment args holder
    public static final class Args implements BundleEx {
        private final Bundle args;

        /**
         * Bundle key under which the customer UUID is stored as a Serializable.
         */
        private static String EXTRAS_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerDistributorSelectFragment.Args.CustomerId";

        public Args(UUID customerId) {
            this(new Bundle());
            // A null id leaves the key absent, so customer() later returns null.
            if (customerId != null) {
                args.putSerializable(EXTRAS_CUSTOMER_ID, customerId);
            }
        }

        /**
         * Wraps the given bundle directly; put calls write into that same bundle.
         */
        Args(Bundle args) {
            this.args = args;
        }

        /**
         * Returns null when the key was never set.
         */
        UUID customer()  { return (UUID) args.getSerializable(EXTRAS_CUSTOMER_ID); }

        @Override
        public Bundle asBundle() { return args; }
    }
}
