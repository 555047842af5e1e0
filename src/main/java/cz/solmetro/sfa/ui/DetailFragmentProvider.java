/*
 * Base of a section's detail providers. Subclasses list the tabs and actions and supply the
 * overview and the filter fragment, while getDetailFragment maps a tab id to a fragment. The base
 * part of getDetailFragment handles only the shared "other" tab, so an override falls back to
 * super for ids it does not know. The key constants link hosts and fragments; DetailActivity
 * writes ITEM_ID and DETAIL_PROVIDER into every tab fragment's arguments.
 */
package cz.solmetro.sfa.ui;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;

import java.util.List;

/**
 * Supplies the detail side of a section: the tabs of an item's detail, the fragment of each tab,
 * the overview shown when no item is selected and the filter fragment.
 * <p>
 * Hosts (MainActivity, DetailActivity, detail dialogs) put the selected item's id into the detail
 * fragment's arguments under {@link #ITEM_ID}, and may add the provider class under
 * {@link #DETAIL_PROVIDER}. DetailActivity creates a provider from its class, so implementations
 * need a public no-argument constructor.
 */
public abstract class DetailFragmentProvider {

    /** Argument key of the selected item's id (a UUID) in a detail fragment's arguments. */
    public static final String ITEM_ID = "cz.solmetro.sfa.ui.DetailFragmentProvider.item_id";

    /** Argument key of the provider's class in a detail fragment's arguments. */
    public static final String DETAIL_PROVIDER = "cz.solmetro.sfa.ui.DetailFragmentProvider.detail_provider";

    /**
     * The fully qualified name used for reflective creation; nothing checks it at compile time, so
     * it must match the list fragment's class name exactly.
     */
    private static final String EXTRA_DETAIL_LIST_FRAGMENT = "cz.solmetro.sfa.ui.ExtraDetailListFragment";

    /** Tag of the "other" tab that phone hosts add after the first three tabs. */
    public static final String OTHER_TAB_ID = "666";

    /**
     * Tabs of an item's detail, in display order; the id of each is passed to getDetailFragment.
     */
    public abstract List<SfaMenuView.MenuItem> getTabs();

    /**
     * Actions of the detail, or null when there are none.
     */
    public abstract List<SfaMenuView.MenuItem> getActions();

    /**
     * Overview shown in the detail pane while no item is selected.
     */
    public abstract IOverview getOverview();

    /**
     * Filter fragment of the section, or null when the section has no filter.
     */
    public abstract FragmentBase getFilterFragment();

    /**
     * Fragment of the tab with the given id. The base answers the "other" tab with the list of the
     * remaining tabs (ExtraDetailListFragment, which reads the item id and provider class from its
     * arguments) and any other id with null; subclasses handle their own tab ids first.
     */
    public Fragment getDetailFragment(Fragment fragment, String tabId) {
        // Hosts treat this id as the "other" tab, so a subclass must not use it for a tab of its
        // own.
        if (OTHER_TAB_ID.equals(tabId)) {
            // Created by name: the list fragment refers to the customer screens, and naming it here
            // would tie every provider to them.
            try {
                // Every call creates a new instance through the no-argument constructor; the
                // fragment parameter is not used.
                return (Fragment) Class.forName(EXTRA_DETAIL_LIST_FRAGMENT).newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing class or constructor fails as an unchecked exception instead of
                // returning null, which hosts would treat as no fragment.
                throw new IllegalStateException(e);
            }
        }
        // Null for ids the base does not know; DetailActivity then leaves the shown fragment in
        // place.
        return null;
    }
}
