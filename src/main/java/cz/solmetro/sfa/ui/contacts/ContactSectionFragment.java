/*
 * Hosts the contacts section: a list panel and, when the layout has a workspace panel, a second
 * pane for the overview, the filter or a contact's detail. Without the workspace, the overview and
 * filter replace the list in the single panel, and a contact's detail opens in its own activity.
 * The section owns the current CustomerContactFilter. Children read it through
 * getCustomerContactFilter and change it through onCustomerContactFilterChanged, which pushes the
 * change to whichever list, overview and filter fragments are found by tag. The filter survives
 * recreation through the saved-state bundle.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.CustomerContactFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.UUID;

public class ContactSectionFragment
  extends FragmentBase
  implements ICustomerContactFilterProvider, IContactFilterListener, IContactListListener,
  IMasterFragment, IBackHandler {

  /**
   * Each replace reuses the same tag, so findFragmentByTag returns whichever instance is current,
   * or null once another fragment has replaced it.
   */
  private static final String FRAGMENT_TAG_LIST = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.ListFragment";
  private static final String FRAGMENT_TAG_DETAIL = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.DetailFragment";
  private static final String FRAGMENT_TAG_FILTER = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.FilterFragment";
  private static final String FRAGMENT_TAG_OVERVIEW = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.OverviewFragment";
  /**
   * Bundle key under which onSaveInstanceState writes the filter and initFilter reads it back.
   */
  private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.contacts.ContactSectionFragment.Filter";

  /**
   * Shared filter state, set by initFilter before any view exists and replaced as a whole by
   * onCustomerContactFilterChanged.
   */
  private CustomerContactFilter _filter;

  @IView
  private ViewGroup pnlList;

  /**
   * A null pnlWorkspace selects the single-panel branch in every show method.
   */
  @IView
  private ViewGroup pnlWorkspace;

  /**
   * getMenuId returns this number as a string.
   */
  public static final int MENU_ID = 17;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before the menu and the children are created, so isFilterActive and
    // getCustomerContactFilter never see an unset filter from the start.
    initFilter(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Only on first creation; after recreation the child fragment manager restores the children
    // itself, and adding them again would replace the restored ones.
    if (savedInstanceState == null)
      initializeLayout();

    // workspace enabled and detail shown
    Fragment detail = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL);
    // A detail fragment is only ever placed in pnlWorkspace, so the workspace exists here; the
    // freshly inflated view needs the borderless look applied again.
    if (detail != null) {
      updateWorkspaceLayout(true);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // The filter is stored as a Serializable, matching the cast in getFilterFromBundle.
    outState.putSerializable(SAVED_STATE_FILTER, getCustomerContactFilter());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.contact_section_menu, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // onCustomerContactFilterChanged invalidates the menu, so this visibility is re-evaluated
    // after each filter change.
    menu.findItem(R.id.menu_item_clear_filter)
      .setVisible(isFilterActive());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The result from super is returned only when none of the three items below matches.
    boolean handled = super.onOptionsItemSelected(item);

    if (item.getItemId() == R.id.menu_item_overview) {
      // Clears the list's selection before the workspace stops showing that contact's detail.
      resetSelection();
      showOverview();
      return true;
    }

    if (item.getItemId() == R.id.menu_item_filter) {
      resetSelection();
      showFilter();
      return true;
    }

    if (item.getItemId() == R.id.menu_item_clear_filter) {
      // Unlike the default from initFilter, this fresh filter has no Active state set; true makes
      // an open filter fragment show the cleared values.
      onCustomerContactFilterChanged(new CustomerContactFilter(), true);
      return true;
    }
    return handled;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.contacts_section_fragment;
  }

  @Override
  public boolean onBackPressed() {
    // if list is not shown, show list
    boolean listShown = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST) != null;
    // In single-panel mode the overview or filter may have replaced the list; back then restores
    // the list and returns true to consume the event, otherwise false leaves back to the caller.
    if (!listShown)
      showList();
    return !listShown;
  }

  @Override
  public String getMenuId() {
    return Integer.toString(MENU_ID);
  }

  @Override
  public String getTitle() {
    return SfaApp.getResString(R.string.customer_contacts);
  }

  @Override
  public CustomerContactFilter getCustomerContactFilter() {
    return this._filter;
  }

  @Override
  public boolean isFilterActive() {
    // A null filter or an empty one counts as inactive.
    return _filter != null && !_filter.isEmpty();
  }

  @Override
  public void onTenantChanged() {
    // A tenant change discards the filter in the same way as the clear-filter menu item.
    onCustomerContactFilterChanged(new CustomerContactFilter(), true);
  }

  private void initFilter(Bundle savedInstance) {
    // Null when there is no saved bundle or nothing is stored under the key.
    _filter = getFilterFromBundle(savedInstance, SAVED_STATE_FILTER);
    if (_filter == null) {
      _filter = new CustomerContactFilter();
      // Default on first start: only Active contacts; a restored filter keeps whatever state it
      // had.
      _filter.State = EntityState.Active;
    }
  }

  private CustomerContactFilter getFilterFromBundle(Bundle source, String identifier) {
    return source != null
           ? (CustomerContactFilter) source.getSerializable(identifier)
           : null;
  }

  private void initializeLayout() {
    ContactListFragment fragment = createListFragment();
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // List and overview go into one transaction, so they appear together.
    transaction.replace(R.id.pnlList, fragment, FRAGMENT_TAG_LIST);
    if (pnlWorkspace != null) {
      ContactsOverviewFragment overview = new ContactsOverviewFragment();
      transaction.replace(R.id.pnlWorkspace, overview, FRAGMENT_TAG_OVERVIEW);
    }
    transaction.commit();
  }

  private void resetSelection() {
    ContactListFragment contactListFragment = (ContactListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
    if (contactListFragment != null) {
      contactListFragment.resetSelection();
    }
  }

  private void showOverview() {
    ContactsOverviewFragment overview = new ContactsOverviewFragment();
    // Single panel: the overview takes the list's place until back restores the list.
    if (pnlWorkspace == null) {
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlList, overview, FRAGMENT_TAG_OVERVIEW).commit();
    } else {
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlWorkspace, overview, FRAGMENT_TAG_OVERVIEW).commit();
      // Overview and filter get the framed workspace; only detail is borderless.
      updateWorkspaceLayout(false);
    }
  }

  private void showFilter() {
    // The filter fragment starts from the current filter.
    ContactFilterFragment filter = ContactFilterFragment.newInstance(getCustomerContactFilter());
    if (pnlWorkspace == null) {
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlList, filter, FRAGMENT_TAG_FILTER).commit();
    } else {
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlWorkspace, filter, FRAGMENT_TAG_FILTER).commit();
      updateWorkspaceLayout(false);
    }
  }

  private void showList() {
    ContactListFragment fragment = createListFragment();
    // In two-pane mode the list never leaves pnlList, so nothing needs to be done.
    if (pnlWorkspace == null) {
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlList, fragment, FRAGMENT_TAG_LIST).commit();
    }
  }

  private void showDetail(UUID contactId) {
    if (pnlWorkspace == null) {
      // Single panel: detail opens in a separate activity and the list stays in place.
      startActivity(new ContactDetailActivity.IntentBuilder().setContext(getActivity())
                      .setContactId(contactId)
                      .build());
    } else {
      ContactDetailFragment detail = ContactDetailFragment.newInstance(contactId);
      getChildFragmentManager().beginTransaction()
        .replace(R.id.pnlWorkspace, detail, FRAGMENT_TAG_DETAIL).commit();
      // Runs the commit immediately, so the detail fragment is attached and findable by its tag
      // before this method returns.
      getChildFragmentManager()
          .executePendingTransactions();
      updateWorkspaceLayout(true);
    }
  }

  private ContactListFragment createListFragment() {
    // Tells the list whether a workspace is shown beside it.
    ContactListFragment fragment = ContactListFragment.newInstance(pnlWorkspace != null);
    return fragment;
  }

  private void updateWorkspaceLayout(boolean isBorderless) {
    // For example, true gives no background and margin 0, while false gives background_white_frame
    // with PaddingSmall on top, right and bottom; the left margin is always 0.
    pnlWorkspace.setBackgroundResource(isBorderless ? 0 : R.drawable.background_white_frame);
    int margin = isBorderless ? 0 : getResources().getDimensionPixelSize(R.dimen.PaddingSmall);
    // The cast requires the workspace's parent to give it margin-capable layout params.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pnlWorkspace.getLayoutParams();
    layoutParams.setMargins(0, margin, margin, margin);
    pnlWorkspace.requestLayout();
  }

  @Override
  public void onContactSelected(UUID contactId) {
    showDetail(contactId);
  }

  @Override
  public void onCustomerContactFilterChanged(CustomerContactFilter filter, boolean updateFilterFragment) {
    // The given instance is stored as is.
    _filter = filter;
    // Makes onPrepareOptionsMenu run again, so the clear-filter item follows the new filter.
    getActivity().invalidateOptionsMenu();

    ContactListFragment listFragment = (ContactListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST);
    // Each child is notified only if it is currently attached under its tag.
    if (listFragment != null) {
      listFragment.onFilterChanged();
    }

    ContactsOverviewFragment overviewFragment = (ContactsOverviewFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_OVERVIEW);
    if (overviewFragment != null) {
      overviewFragment.onFilterChanged();
    }

    // update filter fragment as well
    if (updateFilterFragment) {
      // Both callers in this class pass true.
      ContactFilterFragment filterFragment = (ContactFilterFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_FILTER);
      if (filterFragment != null) {
        filterFragment.changeFilter(getCustomerContactFilter());
      }
    }
  }

  // region Interface not supported methods
  @Override
  public DetailFragmentProvider getDetailProvider() {
    // No detail provider is offered; detail is shown through showDetail instead.
    return null;
  }

  @Override
  public void refreshItem(UUID itemId) {
  }

  @Override
  public void resetFilter() {
  }

  @Override
  public void filter(Object filter) {
  }

  @Override
  public void onFragmentSelected() {
  }

  @Override
  public Object getFilter() {
    return null;
  }
  // endregion
}
