/*
 * Lists the customers of one business target and lets the user narrow the list with a customer
 * filter dialog. The target is loaded from the fragment arguments in onActivityCreated. Loader 0
 * is then started, and it is restarted whenever a filter is applied or cleared. The loader builds
 * its query from the fragment's current filter object. Tapping a row opens the activity-target
 * detail for that target and customer.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class BusinessTargetCustomersFragment extends ListFragmentBase
    implements ICustomerFilterListener, LoaderManager.LoaderCallbacks<EntityResult<List<Customer>>> {

    /**
     * Replaced on every finished load; row clicks read customers from whichever adapter is
     * current.
     */
    private BusinessTargetCustomerListAdapter _adapter;
    private BusinessTarget _businessTarget;
    /**
     * The same instance is handed to the loader, which writes the target id, server entity name
     * and sorting mode into it before querying.
     */
    private CustomerFilter _filter;

    @IView
    private TextView lblTitle;

    @IView
    private ImageButton btnFilter;

    @IView
    private ImageButton btnFilterCancel;

    public static BusinessTargetCustomersFragment newInstance() {
        return new BusinessTargetCustomersFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.business_target_customers_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are mandatory. If the item-id key is absent, _businessTarget stays null and
        // the title line below fails.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }

        if (getArguments().containsKey(
                "cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            //here we get uid of business target
            UUID businessTargetId = (UUID) getArguments().getSerializable(
                    "cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            _businessTarget = getDao(BusinessTarget.class).load(businessTargetId);
        }

        // Must run before initLoader, because onCreateLoader passes _filter into the loader.
        initFilter();

        lblTitle.setText(_businessTarget.getName());
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current filter. This fragment implements
                // ICustomerFilterListener, whose filterList and removeFilteringFromList both
                // restart the loader.
                CustomerFilterDialogFragment
                        .newInstance(_filter)
                        .show(getChildFragmentManager(), "filterDialog");
            }
        });

        btnFilterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFilteringFromList();
            }
        });

        // Every start and restart uses id 0, so each restart replaces the previous loader with one
        // built from the current _filter.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        Customer customer = _adapter.getItem(position);

        Intent intent = new ActivityTargetDetailActivity.IntentBuilder()
                .setContext(getActivity())
                .setBusinessTargetId(_businessTarget.getId())
                .setCustomer(customer.getId())
                .setCustomerButton(true)
                .build();

        startActivity(intent);
    }

    @Override
    public Loader<EntityResult<List<Customer>>> onCreateLoader(int id, Bundle args) {
        // Captures the target and the current filter at creation time; changing _filter takes
        // effect only through restartLoader.
        return new loader(getContext(), _businessTarget, _filter);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<Customer>>> loader, EntityResult<List<Customer>> data) {
        // The result is used without checking success.
        _adapter = new BusinessTargetCustomerListAdapter(getActivity(), _businessTarget, data.getEntity());
        setListAdapter(_adapter);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<Customer>>> loader) { }

    @Override
    public void filterList(CustomerFilter filter) {
        _filter = filter;
        // The cancel button is visible only while a user-chosen filter is active.
        btnFilterCancel.setVisibility(View.VISIBLE);
        this.getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void removeFilteringFromList() {
        btnFilterCancel.setVisibility(View.GONE);
        // Resets to a fresh filter with the default customer states, discarding any dialog
        // choices.
        initFilter();
        this.getLoaderManager().restartLoader(0, null, this);
    }

    private void initFilter() {
        _filter = new CustomerFilter();
        _filter.states = CustomerFilter.DEFAULT_STATES;
    }

    /**
     * Background loader for the customer list; BusinessTarget, ActivitySfa and Customer are
     * registered as observed classes.
     */
    private static class loader extends ResultLoaderBase<List<Customer>> {

        private final BusinessTarget businessTarget;
        private final CustomerFilter filter;

        public loader(Context context, BusinessTarget businessTarget, CustomerFilter filter) {
            super(context);
            setObservedClasses(BusinessTarget.class, ActivitySfa.class, Customer.class);
            this.businessTarget = businessTarget;
            this.filter = filter;
        }

        @Override
        protected List<Customer> loadInBackgroundSafe() throws SQLException {
            // Scopes the query to this target by id and server type and sorts it by name. Because
            // the filter object is shared, the fragment's _filter carries these values afterwards
            // too.
            filter.entityId = this.businessTarget.getId();
            filter.serverEntityName = this.businessTarget.getServerType();
            filter.sortingMode = CustomerSortingMode.NAME;
            return getDao(Customer.class).getByFilter(filter);
        }
    }
}
