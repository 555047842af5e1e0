/*
 * Shows the SKUs of one activity store check as an evaluative list, loaded in the background by a
 * loader that receives the current filter in its bundle. onCreate builds two
 * camera-permission-checked scan procedures, one for barcodes and one for price-tag recognition,
 * and makes sure a retained child stopwatch fragment exists. Both procedures tell that fragment
 * which input type was used. onActivityCreated loads the store check, builds the adapter, restores
 * or resets the filter and starts the first load. Every refresh, whether from resume, a filter
 * change or an update callback, restarts loader 1 with the current filter, and onLoadFinished
 * hands the result to the adapter. Scan results arrive in onActivityResult and open follow-up
 * dialogs.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.procedure.MultiProcedure;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ai.PriceTagsScannerIntent;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckInputType;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.scan.BarcodesScannerIntent;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckPhotoGridActivity;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * List fragment that acts as filter listener, scan-dialog listener and loader callback for its own
 * SKU query.
 */
public class ActivitySkuEvaluativeListFragment extends FragmentBase implements IActivitySkuFilterListener,
		SfaMenuView.OnMenuItemListener, ActivitySkuAfterScanDialog.Listener, LoaderManager.LoaderCallbacks<ActivitySkuDataCollection>
{
	/**
	 * Argument key holding the activity store check id; every DAO lookup of the store check reads
	 * it.
	 */
	public static final String EXTRA_ACTIVITY_STORE_CHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.ActivityStoreCheckId";
	/**
	 * Request code of the price-tag scanner; onActivityResult matches it to open the price-tag
	 * result dialog.
	 */
	private static final int EXTRA_SCAN_PRICE_TAGS = 2;
	public static final String EXTRA_EDIT_MODE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.EditMode";
	/**
	 * Tag of the retained stopwatch child fragment, looked up both when it is created and when a
	 * scan starts.
	 */
	private static final String RETAINED_FRAGMENT_TAG = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.Retained";
	private static final String STORECHECK_ID = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.StoreCheck";
	public static final String EXTRA_IS_STANDALONE = "cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.IsStandalone";
	/**
	 * Saved-state key for the flag that a user filter is applied.
	 */
	private static final String FILTER = "filter";
	/**
	 * Key used both in saved state and in the loader bundle for the serialized ActivitySkuFilter.
	 */
	private static final String FILTER_DATA = "filter_data";
	private static final String POSITION_DATA = "position_data";
	/**
	 * Item id of the Description menu entry, which is added only on phones.
	 */
	private static final int MENU_ITEM_DESCRIPTION = 10;
	/**
	 * Request code of the barcode scanner, distinct from EXTRA_SCAN_PRICE_TAGS so only one result
	 * branch runs.
	 */
	private static final int EXTRA_SCAN_CODE = 4;
	/**
	 * Permission request code for the price-tag scanner; the barcode scanner uses the camera code
	 * from PermissionUtils instead.
	 */
	private static final int PERMISSION_REQUEST_SCAN = 0;

	private ActivitySkuEvaluativeListAdapter _adapter;
	private ActivitySkuFilter _filterData;
	/**
	 * True only after filterList applies a user filter; it controls whether the clear-filter menu
	 * item is visible.
	 */
	private boolean _filter;
	/**
	 * Set in onActivityCreated from the activity store check; getStoreCheck and the filters depend
	 * on it being set first.
	 */
	private UUID _storeCheckId = null;
	private boolean _switchingPresence = false;

	/**
	 * Written in onPause and used in onResume to put the list back at the same row.
	 */
	private int firstVisiblePosition;
	/**
	 * Three-state menu selector: null shows check-all, true shows absent-all and false shows
	 * unselect-all.
	 */
	private Boolean _allChecked = null;
	private boolean preventFiltering = false;

	/**
	 * Same as the three-argument factory with isStandalone set to false.
	 */
	public static ActivitySkuEvaluativeListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode)
	{
		return newInstance(activityStoreCheckId, editMode, false);
	}

	/**
	 * Packs the store check id, edit mode and standalone flag into the arguments so they survive
	 * fragment recreation.
	 */
	public static ActivitySkuEvaluativeListFragment newInstance(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode, boolean isStandalone)
	{
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID, activityStoreCheckId);
		args.putSerializable(EXTRA_EDIT_MODE, editMode);
		args.putBoolean(EXTRA_IS_STANDALONE, isStandalone);

		ActivitySkuEvaluativeListFragment fragment = new ActivitySkuEvaluativeListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Looks the entity up through the DAO on every call using the id from the arguments; no
	 * reference is kept in a field.
	 */
	private ActivityStoreCheck getActivityStoreCheck()
	{
		return getDao(ActivityStoreCheck.class).load((UUID) this.getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
	}

	private ActivityStoreCheckEditMode getEditMode()
	{
		return (ActivityStoreCheckEditMode) this.getArguments().getSerializable(EXTRA_EDIT_MODE);
	}

	/**
	 * Uses _storeCheckId, which stays null until onActivityCreated assigns it.
	 */
	private StoreCheck getStoreCheck()
	{
		return getDao(StoreCheck.class).load(_storeCheckId);
	}

	@IView
	private ListView listView;

	@IView
	private FloatingActionButton photoFab;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_sku_evaluative_list_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Kept in a local so the row click listener below can reach its activity.
		ActivityStoreCheck proxy = getActivityStoreCheck();
		proxy.getActivity().resetOrdersCache();
		this._storeCheckId = proxy.getStoreCheckId();

		// Passes to the adapter only the active shelf state types of this store check whose
		// isResult flag is false.
		ShelfStateTypeFilter shelfStateTypeFilter = new ShelfStateTypeFilter();
		shelfStateTypeFilter.storeCheckId = _storeCheckId;
		shelfStateTypeFilter.state = EntityState.Active;
		shelfStateTypeFilter.isResult = false;
		List<ShelfStateType> shelfStateTypes = getDao(ShelfStateType.class).getByFilter(shelfStateTypeFilter);
		_adapter = new ActivitySkuEvaluativeListAdapter(getActivity(),this, shelfStateTypes);
		// Must run after _storeCheckId is assigned, because resetFilter copies it, and before
		// updateControls, because read puts _filterData into the loader bundle.
		initializeFilter(savedInstanceState);

		// The photo button appears only when header photo collection is not DISIABLED and the edit
		// mode is editable.
		boolean showPhotoFA = !getActivityStoreCheck().getStoreCheck().getCollectHeaderPhoto().equals(CollectAttributeSetting.DISIABLED)
				&& getEditMode().isEditable();

		photoFab.setVisibility(showPhotoFA ? View.VISIBLE : View.GONE);

		if (showPhotoFA)
			photoFab.setOnClickListener(v ->
			{
				ActivitySfa activity = getActivityStoreCheck().getActivity();
				Intent intent = new Intent(getActivity(), ActivityStoreCheckPhotoGridActivity.class);
				// Extras use the photo grid's own key names; the read-only flag comes from the
				// activity's realization state.
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId", getActivityStoreCheck().getId().toString());
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType", getActivityStoreCheck().getServerType());
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly", activity.isReadOnlyRealization());
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId", activity.getId().toString());
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId", CatalogContainer.BlobTypes.ACTIVITY_STORE_CHECK_PHOTO.toString());
				intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged", true);

				getActivity().startActivity(intent);
			});

		listView.setOnItemClickListener((adapterView, view, pos, id) ->
		{
			// The position is resolved from the clicked view; -1 means the view no longer maps to
			// a row, and the click is then ignored.
			int position = getListView().getPositionForView(view);
			if (position != -1)
			{
				try
				{
					ActivitySkuData item = (ActivitySkuData) _adapter.getItem(position);
					ActivitySkuCompactDetailBottomSheetDialogFragment dialog = ActivitySkuCompactDetailBottomSheetDialogFragment
						.newInstance(this, proxy.getActivity(), item, getActivityStoreCheck(), view.getId(), getEditMode());
					// Phones show the compact detail as a dialog, while other devices put it in
					// fragment_container_view in place of the current content.
					if(PhoneUtils.isPhone(getActivity()))
						dialog.show(getParentFragmentManager(),"detail");
					else
					{
						getParentFragmentManager().beginTransaction()
							.replace(R.id.fragment_container_view, dialog)
							.commit();
					}
				}
				catch (Exception e)
				{
					// Any failure while building the detail is logged and reported with a generic
					// error dialog instead of crashing.
					LogMessage.logException(e);
					InformationDialog.newInstance(getString(R.string.order),getString(R.string.unknown_error),null)
						.show(getParentFragmentManager(),"info");
				}
			}
		});

		updateControls();
	}

	/**
	 * A filter restored from saved state wins; otherwise the default filter is built.
	 */
	private void initializeFilter(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_DATA))
			_filterData = (ActivitySkuFilter) savedInstanceState.getSerializable(FILTER_DATA);
		else
			resetFilter();
	}

	@IView
	private FragmentContainerView fragment_container_view;

	/**
	 * Built in onCreate and run from the options menu; each one pairs an input-type update with a
	 * permission-checked scanner launch.
	 */
	private DefaultCheckedProcedure<Void> scanActivity;
	private DefaultCheckedProcedure<Void> aiActivity;

	/**
	 * Deactivates the store check and saves the resulting unit of work. A SQLException is only
	 * printed, and the save broadcast is sent in finally whether or not saving succeeded.
	 */
	public void onDelete()
	{
		UnitOfWork tran = this.getActivityStoreCheck().deactivate();
		try
		{
			tran.save();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			tran.sendSaveBroadcast();
		}
	}

	/**
	 * Saves only in editable mode, and recomputes the checked flag from the current data before
	 * writing.
	 */
	public void onSave()
	{
		if (getEditMode().isEditable())
		{
			ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
			activityStoreCheck.computeIsChecked();
			getDao(ActivityStoreCheck.class).save(activityStoreCheck);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The first step marks the stopwatch input as BARCODE if the retained fragment is found;
		// the second starts the barcode scanner once camera permission is granted, with its result
		// returned under EXTRA_SCAN_CODE.
		scanActivity = new DefaultCheckedProcedure<>(new MultiProcedure(
			v ->
			{
				StopwatchRetainedFragment fragment = (StopwatchRetainedFragment) getChildFragmentManager()
					.findFragmentByTag(RETAINED_FRAGMENT_TAG);
				if (fragment != null)
					fragment.updateInputType(StoreCheckInputType.BARCODE);
			},
			new ActivityStartWithPermissionCheck(
				new FragmentOrActivity(() -> this),
				new BarcodesScannerIntent(getContext(), new SkuScanResult()),
				EXTRA_SCAN_CODE,
				Manifest.permission.CAMERA,
				PermissionUtils.PERMISSIONS_REQUEST_CAMERA)),
			getActivity(), getString(R.string.scan));

		// Same structure as scanActivity, but it records IMAGE_RECOGNITION and launches the
		// price-tag scanner under EXTRA_SCAN_PRICE_TAGS.
		aiActivity = new DefaultCheckedProcedure<>(new MultiProcedure(
			v ->
			{
				StopwatchRetainedFragment fragment = (StopwatchRetainedFragment) getChildFragmentManager()
					.findFragmentByTag(RETAINED_FRAGMENT_TAG);
				if (fragment != null)
					fragment.updateInputType(StoreCheckInputType.IMAGE_RECOGNITION);

			},
			new ActivityStartWithPermissionCheck(
				new FragmentOrActivity(() -> this),
				new PriceTagsScannerIntent(getContext(), new SkuScanResult()),
				EXTRA_SCAN_PRICE_TAGS,
				Manifest.permission.CAMERA,
				PERMISSION_REQUEST_SCAN)),
			getActivity(), getString(R.string.scan));

		// The stopwatch fragment is added only when none is present, so a fragment restored by the
		// child manager is not duplicated. commitNow makes it findable by tag at once.
		if (this.getChildFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG) == null)
		{
			Bundle arguments = new Bundle();
			// Hands the same activity store check id to the retained fragment under that
			// fragment's own argument key.
			arguments.putSerializable("cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment.RetainedFragment.ActivityStoreCheckId", getArguments().getSerializable(EXTRA_ACTIVITY_STORE_CHECK_ID));
			StopwatchRetainedFragment fragment = new StopwatchRetainedFragment();
			fragment.setArguments(arguments);
			this.getChildFragmentManager().beginTransaction().add(fragment, RETAINED_FRAGMENT_TAG).commitNow();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EXTRA_SCAN_CODE && resultCode == Activity.RESULT_OK)
		{
			// A barcode result carries the matched SKU ids as a string list, which goes to the
			// after-scan dialog.
			onSkusScan(data.getStringArrayListExtra("cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds"));
		}
		if (requestCode == EXTRA_SCAN_PRICE_TAGS && resultCode == Activity.RESULT_OK)
		{
			// The whole extras bundle of the price-tag result is passed to the dialog unchanged.
			Bundle result = data.getExtras();
			try
			{
				ActivitySkuAfterPriceTagsScanDialog
					.newInstance(getActivityStoreCheck().getActivity(), result, getActivityStoreCheck())
					.show(getChildFragmentManager(), "detail");

			}
			catch (Exception e)
			{
				LogMessage.logException(e);
				ScreenUtils.showToast(getContext(), R.string.unknown_error);
			}
		}
	}


	/**
	 * Opens the after-scan dialog in the child fragment manager; failures are logged and shown as
	 * a toast.
	 */
	public void onSkusScan(List<String> skuIds)
	{
		try
		{
			ActivitySkuAfterScanDialog.newInstance(getActivityStoreCheck().getActivity(), skuIds, getActivityStoreCheck())
				.show(getChildFragmentManager(), "detail");
		}
		catch (Exception e)
		{
			LogMessage.logException(e);
			ScreenUtils.showToast(getContext(), R.string.unknown_error);
		}
	}

	/**
	 * The default filter shows active items with isOriginalProblemOrNotPresent set, scoped to this
	 * activity, activity store check and store check.
	 */
	private void resetFilter()
	{
		ActivityStoreCheck proxy = getActivityStoreCheck();
		_filterData = new ActivitySkuFilter();
		_filterData.state = EntityState.Active;
		_filterData.isOriginalProblemOrNotPresent = true;
		_filterData.activityUid = proxy.getActivity().getId();
		_filterData.activityStoreCheckId = proxy.getId();
		_filterData.storeCheckUid = _storeCheckId;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateList();
			// The saved row is restored only if it is not past the adapter's count, which may
			// still come from the previous load because loading is asynchronous. For example, a
			// saved position of 12 with 10 items is skipped.
			if (this.firstVisiblePosition <= this._adapter.getCount()) this.getListView().setSelection(this.firstVisiblePosition);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saved here so onResume can scroll back to the same row after the reload.
		this.firstVisiblePosition = this.getListView().getFirstVisiblePosition();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_adapter = null;
	}

	/**
	 * Refreshing the controls currently means only re-querying the list.
	 */
	public void updateControls()
	{
		updateList();
	}

	private void updateList()
	{
		read();
	}

	@Override
	public void onMenuItemSelected(View v, SfaMenuView.MenuItem item)
	{
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.activity_sku_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		FragmentActivity activity = getActivity();
		// The Description item is added only on phones and never shown as an action, with menu
		// order 8.
		if (activity != null && PhoneUtils.isPhone(activity))
			menu.add(Menu.NONE, MENU_ITEM_DESCRIPTION, 8, R.string.description).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Check-all actions require presence collection, editable mode and store-check permission
		// to check all SKUs.
		boolean showCheckAll = getActivityStoreCheck().getStoreCheck().getCollectPresence()
				&& getEditMode().isEditable()
				&& getActivityStoreCheck().getStoreCheck().getIsCheckAllActivitySkuAllowed();
		menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
		// The price-tag reader is offered only to users with the application-administration
		// permission, and only when price or promo price checks are collected.
		menu.findItem(R.id.menu_item_tag_reder)
			.setVisible(User.getCurrent().hasPermission(CatalogContainer.Permission.PERMISSION_ADMINISTRATE_APPLICATION)
			&& (getActivityStoreCheck().getStoreCheck().getCollectPriceCheck() || getActivityStoreCheck().getStoreCheck().getCollectPricePromoCheck()));
		menu.findItem(R.id.menu_item_check_all).setVisible(showCheckAll && this._allChecked == null);
		menu.findItem(R.id.menu_item_absent_all).setVisible(showCheckAll && this._allChecked != null && this._allChecked);
		menu.findItem(R.id.menu_item_unselect_all).setVisible(showCheckAll && this._allChecked != null && !this._allChecked);
		menu.findItem(R.id.menu_item_scan).setVisible(false);
		menu.findItem(R.id.menu_item_manage_ordinal_number).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_clear_filter)
		{
			removeFilteringFromList();
			return true;
		}
		else if (item.getItemId() == R.id.action_bar_filter)
		{
			ActivitySkuFilterDialogFragment
				.newInstance(_filterData, getStoreCheck())
				.show(getChildFragmentManager(), "FilterDialog");
			return true;
		}
		else if (item.getItemId() == MENU_ITEM_DESCRIPTION)
		{
			showSummaryDialog();
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_scan)
		{
			scanActivity.execute(null);
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_tag_reder)
		{
			aiActivity.execute(null);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showSummaryDialog()
	{
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.description)
			.setMessage(getStoreCheck().getDescription())
			.show();
	}

	/**
	 * The store check id is overwritten so a filter coming from the dialog stays scoped to this
	 * store check. _filter is set and the menu invalidated so that clear-filter appears.
	 */
	@Override
	public void filterList(ActivitySkuFilter activitySkuFilter)
	{
		_filterData = activitySkuFilter;
		_filterData.storeCheckUid = _storeCheckId;
		updateControls();
		_filter = true;
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void removeFilteringFromList()
	{
		// Restores the default filter, hides clear-filter and reloads.
		resetFilter();
		_filter = false;
		updateControls();
		getActivity().invalidateOptionsMenu();
	}

	private void read()
	{
		// The loader is destroyed before initLoader because initLoader reuses an existing loader
		// with the same id and ignores new arguments. Without this, a changed filter would not
		// reach onCreateLoader.
		getLoaderManager().destroyLoader(1);
		final Bundle bundle = new Bundle();
		bundle.putSerializable(FILTER_DATA, this._filterData);
		bundle.putInt(POSITION_DATA, this.getListView().getFirstVisiblePosition());
		getLoaderManager().initLoader(1, bundle, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the filter so initializeFilter can restore it after recreation; it is skipped when
		// null, in which case the default filter is rebuilt.
		super.onSaveInstanceState(outState);
		StoreCheck storeCheck = getStoreCheck();
		if (storeCheck != null)
			outState.putSerializable(STORECHECK_ID, storeCheck.getId());
		if (_filterData != null)
			outState.putSerializable(FILTER_DATA, _filterData);
		outState.putBoolean(FILTER, _filter);
	}

	@Override
	public Loader<ActivitySkuDataCollection> onCreateLoader(int id, Bundle args)
	{
		// Reads back the filter that read placed in the bundle; the loader queries with it against
		// the current store check.
		ActivitySkuFilter filter = (ActivitySkuFilter) args.getSerializable(FILTER_DATA);
		return new ActivitySkuLoader(getActivity(), filter, getActivityStoreCheck());
	}

	@Override
	public void onLoadFinished(Loader<ActivitySkuDataCollection> loader, ActivitySkuDataCollection data)
	{
		try
		{
			// If filling the adapter fails with SQLException the error is only printed, and the
			// adapter is still attached with whatever items it holds.
			this._adapter.setItems(getActivityStoreCheck(), data);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		setListAdapter(this._adapter);
	}

	@Override
	public void onLoaderReset(Loader<ActivitySkuDataCollection> loader)
	{
	}

	private void setListAdapter(ActivitySkuEvaluativeListAdapter adapter)
	{
		this.listView.setAdapter(adapter);
	}

	/**
	 * Jumps to a SKU's row and opens its full detail. If the SKU is not in the current, possibly
	 * filtered, list, its name is loaded from the DAO and shown in a not-found toast instead.
	 */
	public void selectSku(UUID goToSkuUid)
	{
		int pos = _adapter.getPositionOf(goToSkuUid);

		if (pos == -1)
		{
			Sku goToSku = getDao(Sku.class).load(goToSkuUid);
			ScreenUtils.showToast(getActivity(), getString(R.string.sku_name_not_found, goToSku.getName()));
			return;
		}
		// Posted so the scroll runs on the list's message queue after pending layout rather than
		// synchronously.
		getListView().post(() -> getListView().smoothScrollToPosition(pos));
		try
		{
			ActivitySkuData item = (ActivitySkuData) _adapter.getItem(pos);
			// Opens the full detail fragment with -1 as the view id, since no row view was
			// clicked.
			ActivitySkuDetailFragment.newInstance(this, getActivityStoreCheck().getActivity(), item, getActivityStoreCheck(), -1 , getEditMode())
				.show(getFragmentManager(), "detail");
		}
		catch (Exception e)
		{
			LogMessage.logException(e);
			ScreenUtils.showToast(getActivity(), R.string.unknown_error);
		}
	}

	private ListView getListView()
	{
		return this.listView;
	}

	@Override
	public void update()
	{
		this.updateControls();
	}

	public ActivitySkuEvaluativeListAdapter getAdapter()
	{
		return this._adapter;
	}
}
