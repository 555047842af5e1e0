/*
 * Hosts the SKU list of one complaint and routes the filter and item screens around it. The
 * current filter object lives here: the list pulls it through getComplaintSkuCustomFilter, the
 * filter screen gets a copy and reports its result through onComplaintSkuCustomFilterChanged, and
 * the activity saves it across recreation. On small layouts the filter and item screens go on the
 * back stack over the list, so a filter change made there is only flagged, and the list reloads
 * once the back stack is empty again. On large layouts they replace the right panel and the list
 * reloads at once.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;

import java.util.UUID;

/**
 * Picks the SKUs of a customer complaint: the list of SKUs (ComplaintSkuListFragment), its filter
 * (ComplaintSkuFilterFragment) and the complaint item of the chosen SKU (ComplaintSkuDetailFragment).
 * Large layouts show the filter or the item beside the list, small ones in place of the list. The
 * intent (ComplaintSkuIntent) names the complaint and may name a SKU to open at once.
 */
public class ComplaintSkuActivity extends FragmentActivityBase implements ComplaintSkuListListener, ComplaintSkuCustomFilterProvider, ComplaintSkuCustomFilterListener {

    /**
     * Key of the filter in the saved instance state.
     */
    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.customercomplaint.ComplaintSkuActivity.Filter";
    /**
     * Tags let the fragments be found again after recreation; on small layouts they also name the
     * back stack entries.
     */
    private static final String FRAGMENT_TAG_LIST = "list";
    private static final String FRAGMENT_TAG_FILTER = "filter";
    private static final String FRAGMENT_TAG_DETAIL = "detail";

    /**
     * Set in onResolveFields; the title, the list arguments, the filter arguments and the item
     * arguments all use it.
     */
    private UUID _customerComplaintId;
    /**
     * The one current filter. It is replaced, not edited, when the filter screen reports a change,
     * and it is never null once onConfigureView has run.
     */
    private ComplaintSkuCustomFilter _filter;
    /**
     * Read from the large_layout resource, so after a recreation it follows the new configuration.
     */
    private boolean _twoPanes;
    /**
     * Set when the filter changed while the list was covered (small layouts); the list reloads when
     * it is shown again.
     */
    private boolean _listReloadPending;
    private View _rightPanel;

    @Override
    protected void onResolveFields() {
        super.onResolveFields();
        _customerComplaintId = new ComplaintSkuIntent(getIntent()).customerComplaintId();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sales_list_panel_activity;
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // When the complaint or its customer can't be loaded, the toolbar keeps its default
            // title.
            CustomerComplaint complaint = getDao(CustomerComplaint.class).load(_customerComplaintId);
            if (complaint != null && complaint.getCustomer() != null) {
                getSupportActionBar().setTitle(getString(R.string.complaint) + " - " + complaint.getCustomer().getName());
            }
        }

        _twoPanes = getResources().getBoolean(R.bool.large_layout);
        _rightPanel = findViewById(R.id.right_panel);
        // On small layouts the right panel is hidden, and showInPanel puts the filter and the item
        // into listContainer instead.
        _rightPanel.setVisibility(_twoPanes ? View.VISIBLE : View.GONE);

        // A restored filter keeps the user's choices across rotation. Otherwise the filter starts
        // empty, which restricts nothing.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_FILTER)) {
            _filter = (ComplaintSkuCustomFilter) savedInstanceState.getSerializable(SAVED_STATE_FILTER);
        } else {
            _filter = new ComplaintSkuCustomFilter();
        }

        // Registered again on every creation, together with the new activity. It fires on each
        // back stack change but reloads only when a reload was flagged and the stack is empty,
        // that is when the list is shown again. Example: the filter changes while the filter
        // screen covers the list, so the flag is set; Back pops the entry, the count drops to 0,
        // the list reloads and the flag clears.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            ComplaintSkuListFragment list = (ComplaintSkuListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
            if (_listReloadPending && getSupportFragmentManager().getBackStackEntryCount() == 0 && list != null) {
                _listReloadPending = false;
                list.onFilterChanged();
            }
        });

        // After recreation the fragment manager restores the fragments shown before.
        if (savedInstanceState == null) {
            Fragment list = new ComplaintSkuListFragment();
            list.setArguments(new ComplaintSkuListArgs(_customerComplaintId).asBundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.listContainer, list, FRAGMENT_TAG_LIST)
                    .commit();

            // An SKU named in the intent opens its item at once; on small layouts Back then
            // returns to the list. On large layouts with no SKU, the right panel starts with the
            // filter so it is not empty.
            UUID skuId = new ComplaintSkuIntent(getIntent()).skuId();
            if (skuId != null) {
                onSkuSelected(skuId);
            } else if (_twoPanes) {
                showFilter();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragments come back through the fragment manager, but the filter is held only by
        // this activity, so it is saved here.
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item gets order 100 in the menu and sits in the toolbar when there is room.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_item_filter, 100, R.string.filter);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_filter) {
            showFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so on small layouts it first closes the filter or item shown over
        // the list.
        onBackPressed();
        return true;
    }

    @Override
    public void onSkuSelected(UUID skuId) {
        // A new item fragment on every selection. On small layouts it takes the place of a filter
        // or item already shown over the list.
        Fragment detail = new ComplaintSkuDetailFragment();
        detail.setArguments(new ComplaintSkuDetailArgs(_customerComplaintId, skuId).asBundle());
        showInPanel(detail, FRAGMENT_TAG_DETAIL);
    }

    @Override
    public ComplaintSkuCustomFilter getComplaintSkuCustomFilter() {
        return _filter;
    }

    @Override
    public void onComplaintSkuCustomFilterChanged(ComplaintSkuCustomFilter filter, boolean uiClosed) {
        // Stored before the reload, because the list reads the filter back through
        // getComplaintSkuCustomFilter.
        _filter = filter;

        ComplaintSkuListFragment list = (ComplaintSkuListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
        // The list can reload only while it has a view. On small layouts it was replaced by the
        // filter screen and sits on the back stack without one, so the reload waits for the back
        // stack listener.
        if (list != null && list.isAdded() && list.getView() != null) {
            list.onFilterChanged();
        } else {
            _listReloadPending = true;
        }
    }

    private void showFilter() {
        Fragment filter = new ComplaintSkuFilterFragment();
        // The filter screen gets a copy, so its edits leave _filter untouched until they are
        // reported back.
        filter.setArguments(new ComplaintSkuFilterArgs(_filter.cloneSafe(), _customerComplaintId).asBundle());
        showInPanel(filter, FRAGMENT_TAG_FILTER);
    }

    /**
     * Beside the list on large layouts; in place of the list, reachable back by Back, on small ones.
     */
    private void showInPanel(Fragment fragment, String tag) {
        if (!_twoPanes) {
            // Only one fragment over the list at a time: a previous filter or detail is dropped.
            getSupportFragmentManager().popBackStackImmediate();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (_twoPanes) {
            // On large layouts the replace adds no back stack entry, so Back leaves the activity
            // instead of clearing the panel.
            transaction.replace(R.id.right_panel, fragment, tag);
        } else {
            transaction.replace(R.id.listContainer, fragment, tag);
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
