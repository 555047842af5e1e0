/*
 * Lets the user pick one SKU from a filtered list and add it to an activity inventory as a
 * manually entered item under a chosen purpose. The inventory id comes from the launching intent,
 * and the list adapter is reloaded for that inventory whenever the filter changes, either through
 * filterList from the filter dialog or through removeFilteringFromList. Tapping a row only records
 * its SKU id in the adapter. The apply button then asks for an active purpose, and picking one
 * runs save, sets RESULT_OK and finishes. A camera scan resolves to a SKU id and takes the same
 * path by selecting that id and clicking apply programmatically.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.barcodescanner.CaptureIntent;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.InputType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.filters.SkuStoreItemPurposeFilter;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.products.IProductFilterListener;
import cz.solmetro.sfa.ui.products.ProductsFilterDialogFragment;

import java.util.List;
import java.util.UUID;

public class ActivityInventorySkuActivity extends FragmentActivityBase implements IProductFilterListener
{
	public static final String SELECTED_ACTIVITY_INVENTORY_ID_ARGUMENT = "id";
	/**
	 * Request code for the scanner activity; onActivityResult only handles results carrying this
	 * code.
	 */
	private static final int EXTRA_SCAN_CODE = 0;
	private static final int PERMISSION_REQUEST_SCAN = 0;
	/**
	 * Wraps the camera-permission check and the scanner launch so one execute call from the menu
	 * handles both.
	 */
	private DefaultCheckedProcedure<Void> scanActivity;
	private ListView list;
	private ActivityInventorySkuListAdapter adapter;
	private Button apply;
	/**
	 * Current SKU filter, handed to the filter dialog so it opens with the present criteria.
	 */
	private SkuFilter _filterData;
	/**
	 * True while a user filter is applied; it controls whether the clear-filter menu item is
	 * shown.
	 */
	private boolean _filter;
	/**
	 * Purpose picked in the apply dialog; save reads it, so it must be set before save runs.
	 */
	private UUID _purposeId;
	private UUID _activityInventoryId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// SkuScanResult turns the scanned code into the result that selectByScan later reads.
		scanActivity = new DefaultCheckedProcedure<>(new ActivityStartWithPermissionCheck(new FragmentOrActivity(() -> this), new CaptureIntent(this, new SkuScanResult()), EXTRA_SCAN_CODE, Manifest.permission.CAMERA, PERMISSION_REQUEST_SCAN), this, getString(R.string.scan));
		
		setContentView(R.layout.activity_inventory_sku_view);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		list = (ListView) findViewById(R.id.list);
		apply = (Button) findViewById(R.id.apply);
		
		Bundle extras = getIntent().getExtras();
		// Without this extra the id stays null, and getActivityInventory then loads with a null
		// id.
		if(extras!=null && extras.containsKey(SELECTED_ACTIVITY_INVENTORY_ID_ARGUMENT)){
			_activityInventoryId = (UUID) extras.getSerializable(SELECTED_ACTIVITY_INVENTORY_ID_ARGUMENT);
		}
		
		adapter = new ActivityInventorySkuListAdapter(this);
		
		// The column header is shown only on tablets.
		if(TabletUtils.isTablet(this)){
			View header = findViewById(R.id.activity_inventory_sku_list_header);
			header.setVisibility(View.VISIBLE);
		}
		
		list.setOnItemClickListener(onItemClick);
		apply.setOnClickListener(onButtonClick);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Builds the default filter and fills the list for the first time.
		removeFilteringFromList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inventory_sku_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs after each invalidateOptionsMenu call, so the clear-filter item follows the current
		// value of _filter.
		menu.findItem(R.id.menu_item_clear_filter).setVisible(_filter);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    if(item.getItemId() == R.id.action_bar_filter)
        {
     		showFilterDialog();
		    return true;
	    }
	    else if (item.getItemId() == R.id.menu_item_clear_filter)
        {
     		removeFilteringFromList();
		    return true;
	    }
	    else if(item.getItemId() == R.id.menu_item_scan){
			// The procedure checks the camera permission before the scanner starts; the scan comes
			// back in onActivityResult.
			scanActivity.execute(null);
    		return true;
    	}
	    return super.onOptionsItemSelected(item);
	}
	
	private void showFilterDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
        // Removes an earlier filter dialog still tagged "dialog" so that two copies are never
        // shown.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
        	ft.remove(prev);
        }
        ProductsFilterDialogFragment newFragment = ProductsFilterDialogFragment.newInstance(null, _filterData);
        newFragment.show(ft, "dialog");
	}
	
	/**
	 * Resets to the default filter of active sale-type SKUs, reloads the list and hides the
	 * clear-filter item.
	 */
	@Override
	public void removeFilteringFromList()
	{
		_filterData = new SkuFilter();
		_filterData.state = EntityState.Active;
		_filterData.typeUid = SkuType.SaleTypeUid;
		updateControls();
		_filter = false;
		invalidateOptionsMenu();
	}
	

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter keeps the SKU id, not the position, so the selection stays valid when
			// the list is reloaded.
			adapter.setSelectedItem(position);
			v.setActivated(true);
		}
	};
	
	View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Apply does nothing until a SKU has been selected.
			if(adapter.getSelectedItem()==null) return;
			SkuStoreItemPurposeFilter purposeFilter = new SkuStoreItemPurposeFilter();
			purposeFilter.state = EntityState.Active;
			List<SkuStoreItemPurpose> purposes = getDao(SkuStoreItemPurpose.class).getByFilter(purposeFilter);
			// This local adapter lists the purposes and hides the SKU adapter field inside this
			// listener; save still reads the field.
			SimpleEntityAdapter<SkuStoreItemPurpose> adapter = new SimpleEntityAdapter<>(ActivityInventorySkuActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, android.R.layout.simple_list_item_1, purposes);
			adapter.setFormatter(new DefaultNameFormatter<>());
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInventorySkuActivity.this);
			builder.setTitle(R.string.purpose);
			// Passing -1 leaves no purpose preselected, so the dialog acts only on an explicit
			// choice.
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SkuStoreItemPurpose purpose = adapter.getItem(which);
					_purposeId = purpose==null ? null : purpose.getId();
					dialog.dismiss();
					// save runs before finish so the item is stored before the caller gets
					// RESULT_OK.
					save();
					setResult(RESULT_OK);
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};


	/**
	 * Adds the selected SKU as a manual item to the activity inventory for the chosen purpose. It
	 * returns early when a non-particular item with the same SKU and purpose already exists.
	 * Otherwise it builds the item from the first matching active store item, or from scratch when
	 * none exists.
	 */
	private void save()
	{
		Sku sku = getDao(Sku.class).load(adapter.getSelectedItem());
		ActivityInventory activityInventory = getActivityInventory();
		for(ActivityInventoryItem i: activityInventory.getItems())
		{
			if(i.getSkuId().equals(sku.getId()) && i.getPurposeId().equals(_purposeId) && !i.getIsParticularItem())
				return;
		}
		SkuStoreItemFilter filter = new SkuStoreItemFilter();
		filter.SkuStoreId = activityInventory.getSkuStoreId();
		filter.State = EntityState.Active;
		filter.SkuId = sku.getId();
		filter.IsParticularItem = false;
		filter.PurposeId = _purposeId;
		List<SkuStoreItem> items = getDao(SkuStoreItem.class).getByFilter(filter);
		ActivityInventoryItem item;
		// When several store items match, only the first is used.
		if(items.size() > 0)
		{
			item = new ActivityInventoryItem(activityInventory, items.get(0));
		}
		else
		{
			item = new ActivityInventoryItem();
			item.setActivityInventory(activityInventory);
			item.setPurpose(getDao(SkuStoreItemPurpose.class).load(_purposeId));
			item.setSku(sku);
		}
		// Both branches mark the item as manually entered before it is saved.
		item.setInputType(InputType.MANUAL);
		SfaApp.getInstance().getDao(ActivityInventoryItem.class).save(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is bound only while the activity is resumed; onPause detaches it again.
		list.setAdapter(adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		list.setAdapter(null);
	}

	@Override
	public void onBackPressed() {

		// Back also reports RESULT_OK, the same result as a completed apply.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == EXTRA_SCAN_CODE && resultCode == RESULT_OK){
			ScanResultArgs args = new ScanResultArgs(data);
			selectByScan(args);
		}
	}
	
	/**
	 * A package scan maps to its SKU through the package record, and a code scan already carries
	 * the SKU id. Any other result type leaves skuId null and does nothing.
	 */
	public void selectByScan(ScanResultArgs args){
		UUID skuId = null;
		
		if(args.type().equals("cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId")){
			skuId = getDao(SkuPackage.class).load(args.id()).getSkuUid();
		}else if(args.type().equals("cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId")){
			skuId = args.id();
		}
		
		if(skuId!=null){
			adapter.setSelectedItem(skuId);
			// Goes through the same purpose dialog and save as a manual apply.
			apply.performClick();
		}
	}
	
	private void updateControls()
	{
		updateList(_filterData);
	}
	private void updateList(SkuFilter filterData)
	{
		adapter.setActivityInventory(getActivityInventory(), filterData);
	}
	
	/**
	 * Loads the inventory fresh from the DAO on each call rather than caching it.
	 */
	private ActivityInventory getActivityInventory() {
		return getDao(ActivityInventory.class).load(_activityInventoryId);
	}
	
	/**
	 * Callback from the filter dialog: stores the new filter, reloads the list and shows the
	 * clear-filter item.
	 */
	@Override
	public void filterList(SkuFilter data) {
		_filterData = data;
		updateControls();
		_filter = true;
		invalidateOptionsMenu();
	}
}
