/*
 * Hosts a PosReportIssueFragment list under a title with the customer's name and a filter toggle
 * button. The customer id is resolved in onCreate from an ICustomerProvider activity or the
 * arguments, and a CustomFilterAssistant is created there. findViews then points the assistant at
 * the child list. The assistant listens only between onResume and onPause and gets every activity
 * result to update the filter. The filter button opens the filter screen when no filter is set and
 * resets it otherwise, and each filter change swaps the button icon.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customfilters.CustomFilterAssistant;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.pos.PosReportIssueFragment;

import java.util.UUID;

public class CustomerPosIssueListFragment extends FragmentBase implements
    View.OnClickListener,
    ICustomerProvider,
    ICustomFilter.OnCustomFilterChangedListener {

    /**
     * Created in onCreate only after the argument check, so the fragment needs arguments for
     * onCreateView, onResume and onClick, which all use it.
     */
    private CustomFilterAssistant _filterAssistant;
    private UUID _customerId;
    private TextView lblTitle;
    private ImageButton btnFilter;

    public static CustomerPosIssueListFragment newInstance() {
        CustomerPosIssueListFragment fragment = new CustomerPosIssueListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
        // Receives this fragment as its second argument, in addition to the listener registered in
        // onResume.
        _filterAssistant = new CustomFilterAssistant(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customer_pos_issue_list_fragment, container, false);

        findViews(v);
        btnFilter.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is refreshed on each resume with a fresh DAO load of the customer.
        updateControls();

        _filterAssistant.assignListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        _filterAssistant.removeListener(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the filter screen opened by showFilter come back here and update the
        // filter.
        _filterAssistant.updateFilter(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnFilter.getId()) {
            // Acts as a toggle: an empty filter opens the filter screen, and a set filter is
            // cleared.
            if (_filterAssistant.isFilterEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("cz.solmetro.sfa.ui.pos.PosIssueFilterFragment.IsForCustomer", true);
                _filterAssistant.showFilter(bundle);
            } else {
                _filterAssistant.resetFilter();
            }
        }
    }

    @Override
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    @Override
    public void onFilterChanged(ICustomFilter filter) {
        updateFilterImage();
    }

    private void findViews(View v) {
        lblTitle = (TextView) v.findViewById(R.id.lblTitle);
        btnFilter = (ImageButton) v.findViewById(R.id.btnFilter);

        PosReportIssueFragment listFragment = PosReportIssueFragment.newInstance();

        // A new child list replaces pnlContainer on each onCreateView, and the assistant is
        // pointed at that new instance.
        getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, listFragment).commit();

        _filterAssistant.setProvider(listFragment);
    }

    private void updateControls() {
        // Null until onCreateView has run.
        if (lblTitle != null) {
            lblTitle.setText(getCustomer().getName());
        }
    }

    private void updateFilterImage() {
        // The cancel icon shows while a filter is set, matching the reset action in onClick.
        btnFilter.setImageResource(_filterAssistant.isFilterEmpty() ? R.drawable.ic_magnify : R.drawable.ic_magnify_cancel);
    }
}
