/*
 * Shows trip templates as a master list whose rows are loaded by a TripTemplateLoader through
 * LoaderManager, using the current TripTemplateFilter. Picking a row stores it in _selected and
 * reports its first id to the hosting IMasterContainer activity, which shows the detail. _selected
 * is shared by the options menu, the delete confirmation and route optimization. New templates
 * come from a name dialog. Deletion marks the template, its items and any recurrences based on it
 * as Inactive. Optimization sends the template's customers, and its area as start and end point,
 * to TripOptimizeFragment, then can write the returned order back into the items' positions.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.function.FunctionWrap;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.Labeled;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityRecurrencyProxy;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.filters.ActivityRecurrencyFilter;
import cz.solmetro.sfa.filters.TripTemplateFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.activity.TripOptimizeFragment;
import cz.solmetro.sfa.ui.activity.TripOptimizeRequestItem;
import cz.solmetro.sfa.ui.activity.TripOptimizeResult;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class TripTemplateSectionFragment extends FragmentBase implements IMasterFragment, ITripTemplateFilterListener, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<List<TripTemplateProxy>>>, SimpleTextFragment2.Listener, TripOptimizeFragment.Listener
{
	/**
	 * getMenuId returns this number as a string, "35".
	 */
	public final static int MENU_ID = 35;

	/**
	 * Keys for the saved-instance bundle; FILTER_DATA is also the key under which readData passes
	 * the filter to the loader.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private static final String FILTER_DATA = "filter_data";
	private static final String FILTER = "filter";

	private ListView listview;

	/**
	 * Remembered so that setActivatedPosition can uncheck the old row, and so the row can be saved
	 * and restored across recreation.
	 */
	private int _activatedPosition = ListView.INVALID_POSITION;
	/**
	 * Created lazily by getFilter, replaced by filterList and reset to a fresh default filter by
	 * removeFilteringFromList.
	 */
	private TripTemplateFilter _filterData;
	/**
	 * True after filterList and false after removeFilteringFromList; saved and restored with the
	 * instance state.
	 */
	private boolean _filtering;

	/**
	 * Set by a row click or by creating a new template, and cleared after a delete or by
	 * refreshItem(null); the menu, delete and optimize steps all depend on it.
	 */
	private TripTemplateProxy _selected = null;

	private TripTemplateDetailFragmentProvider _detailProvider = new TripTemplateDetailFragmentProvider();

	@Override
	public String getMenuId()
	{
		return Integer.toString(MENU_ID);
	}

	@Override public DetailFragmentProvider getDetailProvider()
	{
		return _detailProvider;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// notify system, that we want to use options menu items.
		setHasOptionsMenu(true);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.trip_template_section_fragment, container, false);

		listview = rootView.findViewById(R.id.listview);
		listview.setDrawSelectorOnTop(true);
		// Each row shows the name as main text, then an info row with an "active recurrency" label
		// and the item count, then a text line with the recurrency dates, type and frequency. The
		// state icon is colored by recurrency. The recurrency parts come out blank unless the
		// template has an active recurrency, as decided by EmptyIfNoRecurrency.
		SimpleAdapter<TripTemplateProxy> adapter = new SimpleAdapter<>(
				//standard list item
				new StandardListItemControl<>(
						//define list item content
						this::getContext,
						//and item state
						new EntityStateListItemControl<>(
								new DetailsListItemControl<>(
										//main text in slightly bigger
										new MainTextListItemControl<>(TripTemplateProxy::getName),
										new InfoRowListItemControl<>(
												//data of recurrency, if exists and is active
												new EmptyIfNoRecurrency(proxy ->
												{
													// Reached only when an active recurrency exists, so
													// the label is fixed.
													return Objects.requireNonNull(getContext()).getString(R.string.activity_recurrency_active);
												}),
												new Labeled<>(() -> Objects.requireNonNull(getContext()), R.string.items, p -> Integer.toString(p.getItems().size()))
										),
										new InfoTextListItemControl<>(
												new EmptyIfNoRecurrency(proxy ->
												{
													// A missing date becomes an empty string, so a
													// recurrency with only a begin date shows "begin - "
													// followed by the type and the frequency in
													// brackets.
													String end = proxy.getEndDate() == null ? "" : proxy.getEndDate().toStringFormatted();
													String begin = proxy.getBeginDate() == null ? "" : proxy.getBeginDate().toStringFormatted();
													return begin + " - " +end + "  " + proxy.getType().getName(Objects.requireNonNull(getContext())) + " (" + proxy.getFrequency().toString() + ")";
												})
										)
								),
								//state icon colored by recurrency state
								() -> Objects.requireNonNull(getContext()), R.drawable.ic_vector_circle,
								proxy ->
								{
									ActivityRecurrencyProxy rec = proxy.tryLoadActivityRecurrency();
									// Green only for an active recurrency; both an inactive one
									// and no recurrency at all give blue.
									return ContextCompat.getColor(Objects.requireNonNull(getContext()), rec != null && rec.getState().equals(EntityState.Active) ? R.color.green02 : R.color.blue01);
								}
						)
				)
		);
		listview.setAdapter(adapter);

		// The filter is restored before updateControls so that the first load already uses it.
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
			_filterData = (TripTemplateFilter) savedInstanceState.getSerializable(FILTER_DATA);
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER))
			_filtering = savedInstanceState.getBoolean(FILTER);
		else
			_filtering = false;

		// Starts the first load of the list through readData.
		updateControls();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// The proxy is taken from the adapter, so it is the item at the clicked position
				// in the most recently loaded list.
				_selected = (TripTemplateProxy) listview.getAdapter().getItem(position);
				loadSelectedContent();
			}
		});

		// With this resource flag the create button is always hidden; otherwise it shows only for
		// users with the TRIP_TEMPLATE_MANAGE permission.
		boolean isBaliarneCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

		if (isBaliarneCustom) {
			rootView.findViewById(R.id.fab).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.fab).setVisibility(User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_MANAGE) ? View.VISIBLE : View.GONE);
		}


		rootView.findViewById(R.id.fab).setOnClickListener(v -> {
			// The entered name comes back in onPositiveClick(SimpleTextFragment2, ...), which
			// creates and saves the template.
			SimpleTextFragment2.newInstance(null, getString(R.string.new_trip_template), getString(R.string.name_label), false, true, "")
					.show(getChildFragmentManager(), "NameDialog");
		});

		// On a fresh view _selected is still null, so this reports no selection to the activity
		// unless a template was picked earlier.
		loadSelectedContent();
		return rootView;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Restore the previously serialized activated item position.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
		{
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
		// Single choice mode is needed for the setItemChecked calls here and in
		// setActivatedPosition to mark a row.
		setActivateOnItemClick(true);
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		listview.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Sets the activated item position.
	 */
	public void setActivatedPosition(int position)
	{
		// INVALID_POSITION names no row, so the row to uncheck is the previously stored position.
		if (position == ListView.INVALID_POSITION)
		{
			listview.setItemChecked(_activatedPosition, false);
		}
		else
		{
			listview.setItemChecked(position, true);
		}
		_activatedPosition = position;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The position is only written when valid, so onViewCreated's containsKey check skips
		// restoring otherwise.
		if (_activatedPosition != ListView.INVALID_POSITION)
		{
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, _activatedPosition);
		}
		outState.putBoolean(FILTER, _filtering);
	}

	@Override
	public String getTitle()
	{
		return SfaApp.getContext().getString(R.string.trip_templates);
	}

	//region Filtering
	@Override
	public void filterList(TripTemplateFilter filterData)
	{
		// readData reads the filter back through getFilter; a null argument therefore makes
		// getFilter create a default filter.
		_filterData = filterData;
		readData();
		_filtering = true;
		// Invalidating the menu makes onPrepareOptionsMenu run again.
		getActivity().invalidateOptionsMenu();

	}

	@Override
	public void removeFilteringFromList()
	{
		// Replaces the filter with a new default TripTemplateFilter before reloading.
		createFilter();
		readData();
		_filtering = false;
		getActivity().invalidateOptionsMenu();

	}

	@Override
	public boolean isFilterActive()
	{
		return false;
	}

	private void loadSelectedContent()
	{
		if (_selected == null){
			((IMasterContainer)getActivity()).onItemSelected(null);
		} else {
			((IMasterContainer)getActivity()).onItemSelected(_selected.GetFirstId());
		}
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.trip_template_section_menu, menu);
	}

	@Override public void onPrepareOptionsMenu(Menu menu)
	{
		// Delete is shown only with the manage permission, a selection and without the custom
		// resource flag. Optimize needs the manage permission, a selection, the tourplan
		// optimization setting and the route optimization permission.
		boolean hasPermission = User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_MANAGE);
		boolean isBaliarneCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

		menu.findItem(R.id.menu_item_delete_trip_template).setVisible(hasPermission && _selected != null && !isBaliarneCustom);
		menu.findItem(R.id.menu_item_trip_optimize).setVisible(hasPermission &&
				_selected != null &&
				Setting.getTourplanOptimizationEnabled() &&
				User.getCurrent().hasPermission(CatalogContainer.Permission.MAPS_FEATURES_OPTIMIZE_ROUTE)
		);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_delete_trip_template)
		{

			// The delete item is only visible when _selected is set; the user's answer arrives in
			// onPositiveClick or onNegativeClick of this fragment.
			ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, null, getString(R.string.trip_template) + " - " + _selected.getName()).show(getParentFragmentManager(), "ConfirmationDialog");
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_trip_optimize)
		{
			optimizeTrip();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void refreshItem(UUID itemId)
	{
		// Only a null id clears the selection; for any other id the current _selected stays. The
		// menu is refreshed in both cases.
		if (itemId == null)
			_selected = null;
		getActivity().invalidateOptionsMenu();
	}

	//region Delete activity confirmation
	@Override public void onPositiveClick(ConfirmationDialogFragment dialog, UUID clickSource, Integer itemIndex)
	{
		if (_selected == null)
		{
			return;
		}

		// Deletion only sets entities to Inactive and saves them; nothing is removed from storage.
		_selected.setState(EntityState.Inactive);
		_selected.save();

		List<TripTemplateItem> items = _selected.getItems();

		if(items != null) {
			for (TripTemplateItem item: items) {
				item.setState(EntityState.Inactive);
				item.save();
			}
		}

		// Recurrences are looked up per tenant by the template's id in that tenant, so the copy in
		// each tenant is deactivated.
		for (ITenant t: SfaApp.getAllTenants()) {
			ActivityRecurrencyFilter filter = new ActivityRecurrencyFilter();
			filter.BasedOnTripTemplateId = _selected.get(t).getId();

			List<ActivityRecurrency> recurrency = SfaApp.getInstance().getDao(ActivityRecurrency.class).getByFilter(filter);

			for(ActivityRecurrency recur: recurrency) {
				recur.setState(EntityState.Inactive);
				SfaApp.getInstance().getDao(ActivityRecurrency.class).save(recur);
			}
		}

		// after deleting, the filter is applied again to reload content
		_selected = null;
		// The current filter is applied again, which reloads the list without the deleted
		// template. loadSelectedContent then reports no selection, since _selected is already
		// null.
		filter(getFilter());
		loadSelectedContent();
	}

	@Override public void onNegativeClick(ConfirmationDialogFragment dialog, UUID clickSource, Integer itemIndex)
	{

	}
	//endregion

	//region Loader
	@Override public TripTemplateFilter getFilter()
	{
		// The default filter is created on first use, so callers always get a non-null filter.
		if (_filterData == null)
		{
			createFilter();
		}
		return _filterData;
	}

	private void readData()
	{
		// Destroying loader 1 first makes initLoader build a new loader with the current filter,
		// rather than reuse the existing loader and its previous result.
		getLoaderManager().destroyLoader(1);
		Bundle args = new Bundle();
		args.putSerializable(FILTER_DATA, getFilter());
		getLoaderManager().initLoader(1, args, this);
	}

	@Override
	public Loader<EntityResult<List<TripTemplateProxy>>> onCreateLoader(int id, Bundle args)
	{
		return new TripTemplateLoader(getContext());
	}

	/**
	 * Replaces the adapter's items with the loaded list.
	 */
	@Override
	public void onLoadFinished(Loader<EntityResult<List<TripTemplateProxy>>> loader, EntityResult<List<TripTemplateProxy>> data)
	{
		((EnhancedListAdapter<TripTemplateProxy>) listview.getAdapter()).setItems(data.getEntity());
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<List<TripTemplateProxy>>> loader)
	{

	}

	//endregion

	@Override
	public void filter(Object obj)
	{
		listview.setItemChecked(-1, true);
		filterList((TripTemplateFilter) obj);
	}

	@Override
	public void resetFilter()
	{
		listview.setItemChecked(-1, true);
		removeFilteringFromList();
	}

	@Override
	public void onFragmentSelected()
	{

	}

	@Override public void onResume()
	{
		super.onResume();
		// The list is reloaded on every resume, so changes made elsewhere, for example in the
		// detail pane, show up.
		updateControls();
	}

	private void updateControls()
	{
		readData();
	}

	@Override
	public void onTenantChanged()
	{
		// After a tenant switch the list is reloaded, and the activity is told that nothing is
		// selected.
		readData();
		listview.setItemChecked(-1, true);
		((IMasterContainer)getActivity()).onItemSelected(null);

	}

	//filtering
	private void createFilter()
	{
		_filterData = new TripTemplateFilter();
	}
	//endregion

	@Override
	public void onPositiveClick(SimpleTextFragment2 fragment, ObjectIdentification identification, String result) {
		// The new template is saved before the list is reloaded, so it appears in the new result
		// and can be reported by its first id.
		_selected = new TripTemplateProxy();
		_selected.setName(result);
		_selected.save();
		filterList(getFilter());
		((IMasterContainer)getActivity()).onItemSelected(_selected.GetFirstId());
	}

	@Override
	public void onNegativeClick(SimpleTextFragment2 fragment, ObjectIdentification identification) {

	}

	//region Route optimization

	private static final UUID START_ID = UUID.fromString("60507e69-4c3e-4046-ab07-1805d4d216ec");
	/**
	 * Fixed ids for the start and end entries built from the area, kept apart from the item ids
	 * that come back in the result.
	 */
	private static final UUID END_ID = UUID.fromString("1f602840-4705-4201-8c89-99cec559719d");


	/**
	 * Builds the optimization request: the area's position as start, one entry per item with a
	 * located customer, then the area's position again as end.
	 */
	private void optimizeTrip()
	{
		if (_selected == null)
		{
			return;
		}

		OrgUnit selectedArea = _selected.getArea();

		Double areaLatitude = null;
		Double areaLongtitude = null;

		// An area without a position leaves both start and end coordinates null.
		if(selectedArea != null && selectedArea.hasPosition()) {
			areaLatitude = selectedArea.getLatitude();
			areaLongtitude = selectedArea.getLongitude();
		}

		// the route ends where it starts
		Double endLatitude = areaLatitude;
		Double endLongtitude = areaLongtitude;

		List<TripOptimizeRequestItem> items = new ArrayList<>();

		// A missing or zero coordinate means no start entry, and the check at the end then also
		// leaves out the end entry.
		if (areaLatitude != null && areaLatitude != 0 && areaLongtitude != null && areaLongtitude != 0)
		{
			items.add(new TripOptimizeRequestItem(START_ID, getString(R.string.begin_date), areaLatitude, areaLongtitude, null, null, true));
		}

		List<TripTemplateItem> tripItems = _selected.getItems();

		for (TripTemplateItem item : tripItems)
		{
			// Items without a customer, or whose customer has no location, cannot be routed and
			// are left out of the request.
			if (item.getCustomer() == null){
				continue;
			}

			Customer customer = item.getCustomer();

			if (customer == null || !customer.hasLocation())
			{
				continue;
			}

			ActivityRecurrencyProxy recur = _selected.tryLoadActivityRecurrency();
			// Planned date is the begin date of an active recurrency if it has one, otherwise
			// today; the duration is the default set for the template's org unit.
			items.add(new TripOptimizeRequestItem(item.getId(), customer, (recur != null && recur.getState() == EntityState.Active && recur.getBeginDate() != null) ? recur.getBeginDate() : SfaDate.getToday(), OrgUnitSettings.getActivityDefaultPlannedDuration(item.getTripTemplate().getOrgUnitId()), null));
		}


		if (endLatitude != null && endLatitude != 0 && endLongtitude != null && endLongtitude != 0)
		{
			items.add(new TripOptimizeRequestItem(END_ID, getString(R.string.end_date), endLatitude, endLongtitude, null, null, true));
		}

		// Fewer than three entries ends silently. For example, an area with a position plus one
		// customer gives start, customer and end, which is 3 and goes ahead. Two customers and no
		// area position give 2, so nothing is shown.
		if (items.size() < 3)
		{
			return;
		}

		// The outcome arrives in onSuccess or onFailure of this fragment.
		TripOptimizeFragment fragment = TripOptimizeFragment.newInstance(this, items);
		fragment.show(getFragmentManager(), "tripOptimizeFragment");
	}

	/**
	 * Shows the optimization result and offers to apply the new order of the items.
	 */
	@Override public void onSuccess(TripOptimizeFragment dialog, TripOptimizeResult result)
	{
		if (_selected == null)
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// State "F" is shown as a failure together with the result's message; any other state is
		// treated as a found route.
		if (result.getState().equals("F"))
		{
			builder.setTitle(R.string.trip_optimize_failure);
			builder.setMessage(result.getResultMessage());
			builder.setNeutralButton(R.string.ok, null);
		}
		else
		{
			builder.setTitle(R.string.optimal_trace_found);

			// Hours are split into whole hours and minutes. For example, 2.75 h gives 2 and
			// round(0.75 * 60) = 45. The original figures come first, then the optimized ones.
			String message = String.format(getString(R.string.optimal_trace_report), result.getOriginalDistanceKm(), result.getOriginalDurationHours().intValue(), Math.round((result.getOriginalDurationHours() - result.getOriginalDurationHours().intValue()) * 60), result.getDistanceKm(), result.getDurationHours().intValue(), Math.round((result.getDurationHours() - result.getDurationHours().intValue()) * 60));

			builder.setMessage(message);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which)
				{
					List<TripTemplateItem> items = _selected.getItems();

					List<TripTemplateItem> itemds = new ArrayList<>();


					// items missing from the result are placed after the optimized ones
					Integer index = result.getNumberOfItems();

					for (TripTemplateItem i : items)
					{
						// A negative index means the result does not contain the item, for example
						// one skipped for lack of location. With 4 items in the result, two
						// missing items get positions 4 and 5.
						int order = result.getIndex(i.getId());

						if (order >= 0)
						{
							i.setPosition(order);

						}
						else
						{
							i.setPosition(index++);
						}
						itemds.add(i);
					}

					// With the multitenant flag each item is saved on its own; otherwise the whole
					// list is saved in one call.
					if(SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
						for(TripTemplateItem ii: itemds) {
							SfaApp.getInstance().getDao(TripTemplateItem.class).save(ii);
						}
					} else {
						SfaApp.getInstance().getDao(TripTemplateItem.class).save(itemds);
					}

					SfaApp.getInstance().getDao(TripTemplateItem.class).save(itemds);

					// The cached items are refreshed before the list is reloaded, so the reload
					// shows the new positions.
					_selected.refreshItems();
					updateControls();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which)
				{

				}
			});

		}

		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override public void onFailure(TripOptimizeFragment dialog)
	{
		// Only a toast is shown; the template and its items stay as they were.
		ScreenUtils.showToast(getActivity(), R.string.trip_optimize_failure);
	}
	//endregion

	private static final class EmptyIfNoRecurrency extends FunctionWrap<TripTemplateProxy, String>
	{
		/**
		 * The Alternative tests for an active recurrency, so function is only called with a
		 * non-null active recurrency. Every other template yields an empty string.
		 */
		public EmptyIfNoRecurrency(Function<ActivityRecurrencyProxy, String> function)
		{
			super(new Alternative<>(p ->
			{
				ActivityRecurrencyProxy rec = p.tryLoadActivityRecurrency();
				return rec != null && rec.getState().equals(EntityState.Active);
			}, p -> function.apply(p.tryLoadActivityRecurrency()), p -> ""));
		}
	}

}
