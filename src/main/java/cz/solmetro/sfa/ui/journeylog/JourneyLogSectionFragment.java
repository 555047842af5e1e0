/*
 * Shows journey log entries as a list inside a master–detail screen, loading them through a DAO
 * that applies the JourneyLogFilter held in _filter. The filter and the checked row are kept in
 * the saved-instance bundle across recreation; without a saved filter, initFilter builds the
 * default of active entries for the current user. Clicking a row records its id and passes it to
 * the host activity, which must implement IMasterContainer. Filter changes, resets and refreshItem
 * all end in update, which rebuilds the adapter from a fresh query, and a floating button opens an
 * edit dialog with null arguments.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.filters.JourneyLogFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.List;
import java.util.UUID;

public class JourneyLogSectionFragment extends ListFragmentBase implements IMasterFragment, JourneyLogEditDialog.Listener
{
  public static final int MENU_ID = 21;
  private static final String FILTER = "cz.solmetro.sfa.ui.logbook.LogBookSectionFragment.filter";
  private static final String STATE_ACTIVATED_POSITION = "activated_position";

  private JourneyLogDetailFragmentProvider _detailProvider = new JourneyLogDetailFragmentProvider();
  private JourneyLogFilter _filter;

  private FloatingActionButton fab;

  /**
   * Row currently shown as checked; ListView.INVALID_POSITION means none, and only a valid value
   * is written to the saved state.
   */
  private int mActivatedPosition = ListView.INVALID_POSITION;

  /**
   * Id of the last clicked entry; it stays null until a row is clicked, so loadSelectedContent can
   * pass null to the host.
   */
  private UUID selectedItemId = null;

  @Override
  public String getMenuId()
  {
    return Integer.toString(MENU_ID);
  }

  @Override
  public DetailFragmentProvider getDetailProvider()
  {
    return _detailProvider;
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.log_book_list_fragment;
  }

  @Override
  public String getTitle()
  {
    return SfaApp.getContext().getString(R.string.log_book);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // A saved filter takes precedence so the user's filtering survives recreation; a fresh view
    // starts from the default filter.
    if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
    {
      _filter = (JourneyLogFilter) savedInstanceState.getSerializable(FILTER);
    }
    else
    {
      initFilter();
    }

    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
    {
      setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
    }

    fab = view.findViewById(R.id.fab);
    // The create button is shown only when the user holds the journey-log manage permission and a
    // vehicle exists for them; otherwise GONE removes it from the layout.
    fab.setVisibility(User.getCurrent().hasPermission(CatalogContainer.Permission.JOURNEY_LOG_MANAGE) && Vehicle.existVehicleForCurrentUser() ? View.VISIBLE : View.GONE);
    fab.setOnClickListener(v -> createJourney());

    loadSelectedContent();

    getListView().setDrawSelectorOnTop(true);

    readData();
  }

  private void loadSelectedContent()
  {
    // Selection is forwarded only when the host reports this fragment as its loaded section. The
    // cast throws if the activity does not implement IMasterContainer.
    if (((IMasterContainer) getActivity()).getLoadedSection() == this)
    {
      ((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position)
  {
    super.onListItemClick(l, v, position);
    // Items in the adapter are the JourneyLog objects set in readData, so the position maps
    // straight to an entity.
    JourneyLog journeyLog = (JourneyLog) getListView().getAdapter().getItem(position);
    selectedItemId = journeyLog.getId();
    loadSelectedContent();
    setActivatedPosition(position);
  }

  private void readData()
  {
    // Each call runs a new query with the current filter and replaces the adapter, so the list
    // reflects _filter after filter, resetFilter or update.
    List<JourneyLog> list = getDao(JourneyLog.class).getByFilter(_filter);

    EnhancedListAdapter adapter = new SimpleAdapter<>(
        new StandardListItemControl<>(this::getContext, new JourneyLogItemListItemControl(getContext())));
    adapter.setItems(list);
    getListView().setAdapter(adapter);
  }

  public void setActivatedPosition(int position)
  {
    // Clearing unchecks the row remembered in mActivatedPosition, which is why the field is
    // overwritten only after the check call.
    if (position == ListView.INVALID_POSITION)
    {
      getListView().setItemChecked(mActivatedPosition, false);
    }
    else
    {
      getListView().setItemChecked(position, true);
    }
    mActivatedPosition = position;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (mActivatedPosition != ListView.INVALID_POSITION)
    {
      outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    // The filter is written every time and read back in onViewCreated, where getSerializable's
    // result is cast to JourneyLogFilter.
    outState.putSerializable(FILTER, getFilter());
  }

  private void createJourney()
  {
    // Both arguments are null and the tag is NewJourneyLog; the child fragment manager ties the
    // dialog's lifetime to this fragment.
    JourneyLogEditDialog dialog = JourneyLogEditDialog.newInstance(null, null);
    dialog.show(getChildFragmentManager(), "NewJourneyLog");
  }

  @Override
  public void refreshItem(UUID itemId)
  {
    // The id is ignored; the whole list is queried again.
    update();
  }

  @Override
  public JourneyLogFilter getFilter()
  {
    return _filter;
  }

  @Override
  public boolean isFilterActive()
  {
    // Any departure from the defaults except state counts as active: for example, a filter for
    // another user, or one with only vehicleId set, makes the clear-filter menu item visible. The
    // state field is not compared.
    return _filter.userId != User.getCurrentId() ||
        _filter.journeyType != null ||
        _filter.orgUnitId != null ||
        _filter.vehicleId != null ||
        _filter.startDatetime != null ||
        _filter.endDatetime != null;
  }

  @Override
  public void filter(Object filter)
  {
    // The argument must be a JourneyLogFilter, or the cast throws ClassCastException.
    _filter = (JourneyLogFilter) filter;
    update();
  }

  @Override
  public void resetFilter()
  {
    initFilter();
    update();
  }

  public void initFilter()
  {
    _filter = new JourneyLogFilter();
    // Default filter: active entries of the current user, with every other criterion left null.
    _filter.state = EntityState.Active;
    _filter.userId = User.getCurrentId();
  }

  @Override
  public void update()
  {
    readData();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.journey_log_bar, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    // The null check covers a menu prepared before onViewCreated has set _filter.
    menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter != null && isFilterActive());
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The overview item is handled here only on phones; elsewhere it falls through to the
    // superclass.
    if (PhoneUtils.isPhone(getActivity()) && item.getItemId() == R.id.menu_item_show_overview)
    {
      showOverviewFragment();
      return true;
    }
    else if (item.getItemId() == R.id.menu_item_clear_filter)
    {
      resetFilter();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void showOverviewFragment()
  {
    Fragment overviewFragment = getDetailProvider().getOverview().getFragment();
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Replacing the master container and adding to the back stack lets the back button return to
    // this list.
    transaction.replace(R.id.master_container, overviewFragment);
    transaction.addToBackStack("journey_log_overview");
    transaction.commit();
  }

  @Override
  public void onFragmentSelected()
  {

  }

  @Override
  public void onTenantChanged()
  {

  }
}
