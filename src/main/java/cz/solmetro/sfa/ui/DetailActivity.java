/*
 * Hosts a section's detail on its own screen. The intent extras yield the item id and a provider
 * instance, the provider's tab list drives a TabLayout, and the selected tab's fragment is swapped
 * into detail_container. onConfigureView relies on the provider and item id that onResolveFields
 * sets. The selected tab id is kept in a field and saved in the instance state. A
 * RetainedStoreFragment added under a fixed tag backs the IRetainedStore methods, which store one
 * object per fragment class.
 */
package cz.solmetro.sfa.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.IRetainedStore;
import cz.solmetro.amber.ui.RetainedStoreFragment;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.List;
import java.util.UUID;

/**
 * The phone path of a section's detail: shows one item's detail in its own screen.
 * <p>
 * Extras: "id" is the item id (a UUID), "detail" the class of the section's
 * DetailFragmentProvider, which is created here by its no-argument constructor; an optional
 * "title" is shown in the action bar. The extras are handed on to the detail fragments in their
 * arguments. With more than one tab the first three are shown as tabs, the rest under an
 * "other" tab that lists them (ExtraDetailListFragment, which opens the chosen one in
 * ExtraDetailActivity).
 */
public class DetailActivity extends FragmentActivityBase implements IRetainedStore {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DETAIL = "detail";
    public static final String EXTRA_TITLE = "title";

    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";
    private static final String STATE_TAB = "cz.solmetro.sfa.ui.DetailActivity.Tab";
    /**
     * The number of provider tabs shown directly; with 5 tabs, tabs 1 to 3 and "other" appear, and
     * tabs 4 and 5 are reached through "other".
     */
    private static final int SHOWN_TABS = 3;

    private DetailFragmentProvider detailProvider;
    private UUID itemId;
    private String selectedTabId;
    private TabLayout tabs;

    @Override
    protected int getLayoutResId() {
        return R.layout.shell_activity_detail;
    }

    @Override
    protected void onResolveFields() {
        Bundle extras = getIntent().getExtras();
        // Without extras both fields stay null, and onConfigureView then finishes the screen.
        if (extras == null)
            return;

        itemId = (UUID) extras.getSerializable(EXTRA_ID);
        // A missing or unusable class gives a null provider instead of an exception.
        detailProvider = createProvider((Class<?>) extras.getSerializable(EXTRA_DETAIL));
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (title != null)
                getSupportActionBar().setTitle(title);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The store is added only once; after recreation the fragment manager already holds it
        // under this tag.
        if (fm.findFragmentByTag(RETAINED_FRAGMENT_TAG) == null)
            fm.beginTransaction().add(RetainedStoreFragment.newInstance(), RETAINED_FRAGMENT_TAG).commit();

        if (detailProvider == null) {
            // Nothing to show without a provider; the screen closes instead of staying empty.
            finish();
            return;
        }

        List<SfaMenuView.MenuItem> items = detailProvider.getTabs();
        // A saved tab wins over the default; the first provider tab is used only when nothing was
        // saved.
        if (savedInstanceState != null)
            selectedTabId = savedInstanceState.getString(STATE_TAB);
        if (selectedTabId == null && items != null && items.size() > 0)
            selectedTabId = items.get(0).id;

        tabs = (TabLayout) findViewById(R.id.detail_phone_tabs);
        initTabs(items);

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null || fm.findFragmentById(R.id.detail_container) == null)
            showTab(selectedTabId);
    }

    /**
     * newInstance needs an accessible no-argument constructor; any failure, including a class that
     * is not a DetailFragmentProvider, is logged and yields null.
     */
    private static DetailFragmentProvider createProvider(Class<?> providerClass) {
        if (providerClass == null)
            return null;
        try {
            return (DetailFragmentProvider) providerClass.newInstance();
        } catch (Exception e) {
            LogMessage.logException(e);
            return null;
        }
    }

    private void initTabs(List<SfaMenuView.MenuItem> items) {
        if (tabs == null)
            return;

        // Clearing listeners and tabs first lets initTabs run again without doubling either.
        tabs.clearOnTabSelectedListeners();
        tabs.removeAllTabs();
        // One tab or none needs no tab bar, but onConfigureView still shows that single tab's
        // fragment through showTab.
        if (items == null || items.size() < 2) {
            tabs.setVisibility(View.GONE);
            return;
        }

        int index = 0;
        for (SfaMenuView.MenuItem item : items) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(item.textContent);
            tab.setTag(item.id);
            // Only the tab whose id matches is added selected, and the listener is attached after
            // the loop, so building the bar never calls showTab.
            tabs.addTab(tab, item.id.equals(selectedTabId));

            // With 5 items the loop stops after the third, adds "other" and skips items 4 and 5;
            // with exactly 3 items no "other" tab is added.
            if (++index == SHOWN_TABS && items.size() > SHOWN_TABS) {
                TabLayout.Tab other = tabs.newTab();
                other.setText(R.string.other_tab);
                other.setTag(DetailFragmentProvider.OTHER_TAB_ID);
                // A tab past the third is reached through the "other" tab, which is then selected.
                tabs.addTab(other, !isShownTab(items, selectedTabId));
                break;
            }
        }
        tabs.setTabTextColors(ContextCompat.getColor(this, R.color.unselected_tab), ContextCompat.getColor(this, R.color.white));
        tabs.setVisibility(View.VISIBLE);
        // Selecting any tab, "other" included, puts that tab's fragment into the container.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping "other" again brings back the list of the remaining tabs.
                if (DetailFragmentProvider.OTHER_TAB_ID.equals(tab.getTag()))
                    showTab(DetailFragmentProvider.OTHER_TAB_ID);
            }
        });
    }

    /**
     * Only the first SHOWN_TABS ids count; for an id at position 4 or later this returns false, so
     * "other" is added selected.
     */
    private static boolean isShownTab(List<SfaMenuView.MenuItem> items, String tabId) {
        for (int i = 0; i < Math.min(SHOWN_TABS, items.size()); i++) {
            if (items.get(i).id.equals(tabId))
                return true;
        }
        return false;
    }

    /**
     * Puts the fragment of the tab into the detail container, with the item id, the provider class
     * and the intent's other extras in its arguments.
     */
    void showTab(String tabId) {
        // Null arrives when the provider has no tabs; the container then stays empty.
        if (tabId == null)
            return;

        // The provider is called with no current fragment; a null result leaves both the shown
        // fragment and selectedTabId unchanged.
        Fragment detail = detailProvider.getDetailFragment(null, tabId);
        if (detail == null)
            return;
        selectedTabId = tabId;

        // The order of putAll matters: intent extras go first, the fragment's own arguments
        // override them, and the item id and provider class are put last so nothing overrides
        // them.
        Bundle arguments = new Bundle();
        if (getIntent().getExtras() != null)
            arguments.putAll(getIntent().getExtras());
        if (detail.getArguments() != null)
            arguments.putAll(detail.getArguments());
        arguments.putSerializable(DetailFragmentProvider.ITEM_ID, itemId);
        arguments.putSerializable(DetailFragmentProvider.DETAIL_PROVIDER, detailProvider.getClass());
        detail.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_container, detail);
        // Allowing state loss lets a tab switch go through even after the state was saved, at the
        // cost that such a change may be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The current detail fragment gets the first chance at back; the activity handles it only
        // when the fragment is not an IBackHandler or returns false.
        if (current instanceof IBackHandler && ((IBackHandler) current).onBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than navigating to a parent activity.
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onConfigureView can select the same tab after recreation.
        outState.putString(STATE_TAB, selectedTabId);
    }

    @Override
    public Object getFragmentObject(Class<? extends Fragment> fragmentClass) {
        RetainedStoreFragment store = getRetainedFragment();
        // Until the store's add transaction has run, the lookup finds nothing, so get returns null
        // and set drops the value.
        return store == null ? null : store.getObject(fragmentClass);
    }

    @Override
    public void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value) {
        RetainedStoreFragment store = getRetainedFragment();
        if (store != null)
            store.setObject(fragmentClass, value);
    }

    private RetainedStoreFragment getRetainedFragment() {
        return (RetainedStoreFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }
}
