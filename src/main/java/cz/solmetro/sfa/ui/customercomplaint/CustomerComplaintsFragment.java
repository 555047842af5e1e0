/*
 * Shows the complaints of one customer, narrowed by a CustomerComplaintFilter that this fragment
 * creates and owns. The customer id comes from the hosting activity when it implements
 * ICustomerProvider, otherwise from the item_id argument. updateList writes that id into the
 * filter, queries the complaint DAO and binds a new SimpleAdapter. The list is rebuilt on resume,
 * on any activity result and whenever the filter reports a change. The nested
 * ComplaintFilterDialog hosts a ComplaintFilterFragment and reaches the same filter object through
 * its target fragment. Tapping a row opens the complaint detail, as a dialog on large layouts or
 * in DetailActivity otherwise.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.filters.CustomerComplaintFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerComplaintFilterProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;
import java.util.UUID;

public class CustomerComplaintsFragment extends ListFragmentBase implements ICustomerComplaintFilterProvider, CustomerComplaintFilter.OnFilterChangedListener {

    /**
     * Stays null when the fragment has no arguments or neither source yields an id; updateList
     * then clears the list and skips the query.
     */
    private UUID _customerId;

    private TextView lblTitle;
    private ImageButton btnFilter;
    private ImageButton btnFilterCancel;

    /**
     * Created in onCreate and kept for the fragment's lifetime. ComplaintFilterDialog reaches this
     * same instance through getCustomerComplaintFilter, and its change callback lands in
     * onFilterChanged.
     */
    private CustomerComplaintFilter _filter;

    public CustomerComplaintsFragment() {

    }

    /**
     * Only the target fragment is recorded, with request code 0. No arguments bundle is set here,
     * so onCreate returns before it looks up a customer unless the caller supplies arguments
     * separately.
     */
    public static CustomerComplaintsFragment newInstance(Fragment targetFragment) {
        CustomerComplaintsFragment fragment = new CustomerComplaintsFragment();
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter and its listener are set up before the arguments check, so the filter buttons
        // and getCustomerComplaintFilter still work when no customer id is found.
        _filter = new CustomerComplaintFilter();
        _filter.setOnFilterChangedListener(this);

        // Without arguments the id stays null, even when the hosting activity could provide a
        // customer.
        if(getArguments() == null) {
            return;
        }

        // Get customer id
        FragmentActivity activity = getActivity();

        // A customer supplied by the activity takes precedence over the item_id argument.
        if(activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        } else if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            // if not bundled from other fragment, use default item_id argument
            _customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returning result triggers a reload from the DAO, whatever the request or result
        // code.
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_complaints_fragment, container, false);

        // Load view references
        findViews(rootView);

        // Set handlers
        final CustomerComplaintsFragment fragment = this;

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintFilterDialog.newInstance(fragment)
                        .show(getFragmentManager(), "filter");
            }
        });

        btnFilterCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the reset, onFilterChanged is called explicitly so the list reloads and
                // the cancel button is hidden again.
                _filter.setDefault();
                onFilterChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up changes made in screens opened from this list, such as
        // DetailActivity.
        updateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listener so the filter no longer calls back into a destroyed fragment.
        _filter.setOnFilterChangedListener(null);
    }

    private void findViews(View rootView) {
        // Label
        lblTitle = rootView.findViewById(R.id.lblTitle);
        // Buttons
        btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilterCancel = rootView.findViewById(R.id.btnFilterCancel);
    }

    private void updateList() {
        // No customer means nothing to query. The adapter is removed and the title is left as it
        // was.
        if(_customerId == null) {
            setListAdapter(null);
            return;
        }

        // Update label
        if(lblTitle != null) {
            // The title is refreshed from a fresh DAO load of the customer on every update, but
            // only once the view exists.
            Customer customer = getDao(Customer.class).load(_customerId);
            lblTitle.setText(customer.getName());
        }

        // The customer restriction is written into the shared filter just before each query, so
        // the results always belong to this fragment's customer.
        _filter.customerId = _customerId;
        List<CustomerComplaint> complaints = SfaApp.getInstance().getDao(CustomerComplaint.class).getByFilter(_filter);

        // Create item adapter
        SimpleAdapter<CustomerComplaint> adapter =
                new SimpleAdapter<>(new CustomerComplaintListItemControl(this::getActivity, this::getListView, null));
        adapter.setItems(complaints);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        // The row is read by position from the adapter bound by the most recent updateList.
        CustomerComplaint selectedComplaint = (CustomerComplaint) getListAdapter().getItem(position);

        // The large_layout boolean resource decides between the in-place dialog and a separate
        // activity.
        if(getResources().getBoolean(R.bool.large_layout)) {
            // On large screens show dialog fragment
            ComplaintDetailDialog.newInstance(selectedComplaint.getId())
                    .show(getFragmentManager(), "detail");
        } else {
            // On small screens show Detail activity
            Bundle arguments = new Bundle();
            // DetailActivity receives the complaint id under "id" and the provider class that
            // builds the detail fragment under "detail".
            arguments.putSerializable("id", selectedComplaint.getId());
            arguments.putSerializable("detail", ComplaintDetailFragmentProvider.class);

            // Use detail activity
            Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
            detailIntent.putExtras(arguments);
            // The activity is started without a request code, so the list refreshes through
            // onResume on return, not through onActivityResult.
            startActivity(detailIntent);
        }
    }

    @Override
    public CustomerComplaintFilter getCustomerComplaintFilter() {
        return _filter;
    }

    @Override
    public void onFilterChanged() {
        updateList();
        // updateFilterImage uses btnFilterCancel, so a filter change can only be handled after
        // onCreateView has assigned the views.
        updateFilterImage();
    }

    private void updateFilterImage() {
        // The cancel button is shown only while the filter differs from its default state.
        btnFilterCancel.setVisibility(_filter.isDefault() ? View.GONE : View.VISIBLE);
    }

    /**
     * Hosts a ComplaintFilterFragment in pnlContainer. Apply asks that child to update the filter
     * and then closes the dialog. Cancel only closes it.
     */
    public static class ComplaintFilterDialog extends DialogFragmentBase implements View.OnClickListener, ICustomerComplaintFilterProvider {

        public static ComplaintFilterDialog newInstance(Fragment targetFragment) {
            ComplaintFilterDialog dialog = new ComplaintFilterDialog();
            dialog.setTargetFragment(targetFragment, 0);
            return dialog;
        }

        private Button btnApply;
        private Button btnCancel;

        /**
         * Complaint filter listener.
         */
        public interface Listener {
            /**
             * Occurs when the filter is applied.
             *
             * @param fragment Complaint filter fragment.
             * @param filter   Customer complaint filter.
             */
            void onFilterApply(ComplaintFilterFragment fragment, CustomerComplaintFilter filter);
        }

        public ComplaintFilterDialog() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.complaint_filter_dialog, container, false);
            // Load view references and add filter fragment
            findViews(rootView);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Handlers
            btnApply.setOnClickListener(this);
            // Listeners are attached here, after findViews assigned the buttons in onCreateView.
            btnCancel.setOnClickListener(this);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title feature has to be requested before the dialog's content is set, which
            // happens later in the fragment lifecycle.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Hide dialog title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Resize when keyboard is displayed
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Buttons are matched by view id. Both paths end in dismiss, and only Apply pushes the
            // child fragment's entries through updateFilter.
            if(view.getId() == btnApply.getId()) {
                // Get current filter and apply it to parent fragment
                ComplaintFilterFragment filterFragment =
                        ((ComplaintFilterFragment)getChildFragmentManager().findFragmentById(R.id.pnlContainer));
                filterFragment.updateFilter();
            }

            // Close dialog
            getDialog().dismiss();
        }

        private void findViews(View rootView) {
            btnApply = rootView.findViewById(R.id.btnApply);
            btnCancel = rootView.findViewById(R.id.btnCancel);

            ComplaintFilterFragment filterFragment =
                    ComplaintFilterFragment.newInstance();
            // Each time the view is created, a fresh ComplaintFilterFragment replaces whatever
            // occupies pnlContainer.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, filterFragment)
                    .commit();
        }

        @Override
        public CustomerComplaintFilter getCustomerComplaintFilter() {
            // Returns the list fragment's own filter object, so the dialog and the list share one
            // instance. The cast requires a CustomerComplaintsFragment target, as set by
            // CustomerComplaintsFragment's own filter button.
            return ((CustomerComplaintsFragment)getTargetFragment()).getCustomerComplaintFilter();
        }
    }
}
