/*
 * Hosts the customer picker list on one screen and returns the picked customer ids to the caller.
 * The activity owns the filter state. It pushes the filter into the list fragment whenever the
 * filter dialog reports a result or the filter is cleared, then rebuilds the menu so the clear
 * item follows it. The list fragment calls back after each tap, so the apply button is enabled
 * only while at least one customer is picked. The fragment is always looked up through the
 * container id, so every access copes with it being absent.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment;
import cz.solmetro.sfa.ui.customer.ICustomerFilterListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Lets the user choose customers and returns their ids as an ArrayList&lt;UUID&gt; under
 * "SelectedIds". Extras: Title (optional window title) and SelectionType (1 one customer, 2 several,
 * the default).
 */
public class SelectCustomerActivity extends FragmentActivityBase implements SelectCustomerListFragment.ISelectCustomerListFragment, ICustomerFilterListener {

    public static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.Title";
    public static final String EXTRA_SELECTION_TYPE = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.SelectionType";
    public static final String RESULT_SELECTED_IDS = "SelectedIds";

    private static final String STATE_FILTERED = "cz.solmetro.sfa.ui.activity.SelectCustomerActivity.Filtered";

    /**
     * The filter handed to the list and to the next dialog; it starts as, and is reset to, a
     * filter holding only the default states.
     */
    private CustomerFilter _filterData;
    /**
     * Whether a user filter is active; only this flag survives recreation, and it decides whether
     * the clear-filter menu item is shown.
     */
    private boolean _filter;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title != null ? title : getString(R.string.select_customer_activity_title));

        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        // Restores the active-filter flag so the clear item comes back after recreation; the
        // filter data itself starts again from the default states above.
        _filter = savedInstanceState != null && savedInstanceState.getBoolean(STATE_FILTERED);

        // The list fragment is added only on a first start; after recreation the fragment manager
        // restores it together with its own saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SelectCustomerListFragment())
                    .commit();
        }

        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(v -> {
            Intent result = new Intent();
            // The ids are read from the fragment at the moment of the tap, so the result reflects
            // the selection as it stands then.
            result.putExtra(RESULT_SELECTED_IDS, getSelectedIds());
            setResult(RESULT_OK, result);
            finish();
        });
        // On a first start the commit above has not run yet, since commit is asynchronous, so no
        // fragment is found, the id list is empty and the button starts disabled.
        refreshButton();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.visits_select_customer_activity;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FILTERED, _filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_customer_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_filter) {
            showFilterDialog();
            return true;
        }
        if (item.getItemId() == R.id.menu_item_clear_filter) {
            removeFilteringFromList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int selectionType() {
        // Read from the intent on every call rather than cached; without the extra the picker
        // allows several customers.
        return getIntent().getIntExtra(EXTRA_SELECTION_TYPE, 2);
    }

    @Override
    public void onItemSelected(int position) {
        // Only the button state depends on the selection, so the position is not used here.
        refreshButton();
    }

    @Override
    public void filterList(CustomerFilter filter) {
        // Called with the filter dialog's result; the flag is set before the push so the rebuilt
        // menu shows the clear item.
        _filterData = filter;
        _filter = true;
        setFilter();
    }

    @Override
    public void removeFilteringFromList() {
        _filterData = new CustomerFilter();
        _filterData.states = CustomerFilter.DEFAULT_STATES;
        _filter = false;
        setFilter();
    }

    private void setFilter() {
        SelectCustomerListFragment fragment = getListFragment();
        if (fragment != null) {
            fragment.setFilter(_filterData);
        }
        // Rebuilding the menu makes onPrepareOptionsMenu read the flag again.
        invalidateOptionsMenu();
    }

    private void showFilterDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A dialog still registered under the same tag is removed in the same transaction, so at
        // most one filter dialog is shown.
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        // No dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            CustomerFilterDialogFragment.newInstance(_filterData).show(transaction, "dialog");
        }
    }

    private ArrayList<UUID> getSelectedIds() {
        SelectCustomerListFragment fragment = getListFragment();
        // Without a list fragment an empty list is returned, never null, so both the result extra
        // and the isEmpty check always get a list.
        return fragment == null ? new ArrayList<>() : fragment.getSelectedItems();
    }

    private void refreshButton() {
        apply.setEnabled(!getSelectedIds().isEmpty());
    }

    private SelectCustomerListFragment getListFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null when the container holds nothing or holds another fragment type.
        return f instanceof SelectCustomerListFragment ? (SelectCustomerListFragment) f : null;
    }
}
