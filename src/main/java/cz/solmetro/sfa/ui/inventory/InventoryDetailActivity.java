/*
 * Screen for one inventory in the context of one activity, identified by two UUID extras. It
 * places an InventoryDetailFragment in its container and offers three floating buttons. Their
 * visibility depends on whether an activity inventory already exists for this inventory and
 * whether it is finished. Any of them opens ActivityInventoryDetailActivity, first creating and
 * saving the activity inventory when none exists. A local broadcast receiver refreshes the buttons
 * whenever an ActivityInventory is saved. The screen also serves as IInventoryProvider and
 * IActivityProvider for its fragments and goes through the DAO load on each call.
 */
package cz.solmetro.sfa.ui.inventory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.ui.activityinventory.ActivityInventoryDetailActivity;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class InventoryDetailActivity extends FragmentActivityBase implements View.OnClickListener, IInventoryProvider, IActivityProvider
{
	public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.inventory.InventoryDetailActivity.ActivityId";
	public static final String EXTRA_INVENTORY_ID = "cz.solmetro.sfa.ui.inventory.InventoryDetailActivity.InventoryId";
	
	private UUID _inventoryId;
	private UUID _activityId;
	
	private EntitySaveReceiver _entitySaveReceiver;

	@IView FloatingActionButton createFab;
	@IView FloatingActionButton updateFab;
	@IView FloatingActionButton viewFab;
	
	private long _lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Both extras must hold UUID strings, because UUID.fromString throws if either one is
		// missing or malformed; createActivityIntent builds an intent that fills both.
		_activityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_ID));
		_inventoryId = UUID.fromString(getIntent().getStringExtra(EXTRA_INVENTORY_ID));
		
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// here would stack a second one.
		if (savedInstanceState == null)
		{
			initializeLayout();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		refreshToolbar();
		
		createFab.setOnClickListener(this);
		updateFab.setOnClickListener(this);
		viewFab.setOnClickListener(this);
		
		_entitySaveReceiver = new EntitySaveReceiver();
		IntentFilter entitySavedIntentFilter = UnitOfWork.createSaveIntentFilter(ActivityInventory.class);
		// Registered for saves of ActivityInventory so the buttons follow changes made on other
		// screens; onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(_entitySaveReceiver, entitySavedIntentFilter);
		
		setTitle(getInventory().getName());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_entitySaveReceiver);
	}
	
	private void refreshToolbar()
	{
		// Button rules: in edit mode with no instance only create shows, and in edit mode with an
		// unfinished instance only update shows. A finished instance shows only view, even in
		// read-only mode. In read-only mode with no instance or an unfinished one, no button
		// shows.
		boolean isEditMode = !getActivitySfa().isReadOnlyRealization();
		
		createFab.setVisibility(isEditMode && !currentInstanceExists() ? View.VISIBLE : View.GONE);
		updateFab.setVisibility(isEditMode && currentInstanceExists() && !getCurrentActivityInventory().getState().equals(ActivityInventoryState.FINISHED) ? View.VISIBLE : View.GONE);
		viewFab.setVisibility(currentInstanceExists() && getCurrentActivityInventory().getState().equals(ActivityInventoryState.FINISHED) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns the first activity inventory of the current activity whose inventory id matches, or
	 * null when none matches or the activity cannot be loaded.
	 */
	private ActivityInventory getCurrentActivityInventory()
	{
		return getActivitySfa() != null ? getActivitySfa().getActivityInventories().first(new CollectionQuery<ActivityInventory, Boolean>() {
			@Override
			public Boolean apply(ActivityInventory activityInventory)
			{
				return _inventoryId.equals(activityInventory.getInventoryId());
			}
		}) : null;
	}
	
	private boolean currentInstanceExists()
	{
		return getCurrentActivityInventory() != null;
	}
	
	@Override
	public void onBackPressed()
	{		
		super.onBackPressed();
	}
	
	@Override
	public Inventory getInventory()
	{
		return getDao(Inventory.class).load(_inventoryId);
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.inventory_detail_activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// All three buttons share one 5-second guard based on elapsedRealtime: after an accepted
		// click at 10,000 ms, a click at 13,000 ms is ignored and one at 15,000 ms goes through.
		// The time is recorded before any work, so a click that ends in the no-store message also
		// starts the wait.
		if (SystemClock.elapsedRealtime() - _lastClickTime < 5000)
			return;
		
		_lastClickTime = SystemClock.elapsedRealtime();
		
		ActivityInventory instance = getCurrentActivityInventory();
		if (instance == null)
		{
			SkuStore store;
			
			// A personal inventory uses the current user's store; any other inventory uses the
			// store of the activity's customer.
			if (getInventory().isPersonal())
				store = SkuStore.getUserStore(User.getCurrentId());
			else
				store = getActivitySfa().getCustomer().getStore();
			
			if (store == null)
			{
				Toast.makeText(this, getString(R.string.no_store_found), Toast.LENGTH_LONG).show();
				
				return;
			}
			
			// The new record is saved before its inventory items are created, and this instance's
			// id is what the next screen receives.
			instance = new ActivityInventory(getActivitySfa(), getInventory(), store);
			instance.save();
			
			instance.createInventoryItems();
		}
			
		Intent startIntent = new Intent(this, ActivityInventoryDetailActivity.class);
		startIntent.putExtra("cz.solmetro.sfa.ui.activityinventory.ActivityInventoryDetailActivity.ActivityInventoryId", instance.getId().toString());
		
		startActivity(startIntent);
	}
	
	private void initializeLayout()
	{
		InventoryDetailFragment detailFragment = InventoryDetailFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, detailFragment).commit();
	}
	
	/**
	 * Builds the start intent with both ids in the string form that onCreate parses.
	 */
	public static Intent createActivityIntent(Context packageContext, ActivityInventory activityInventory)
	{
		Intent startIntent = new Intent(packageContext, InventoryDetailActivity.class);
		// The extra named for the inventory id is filled with the inventory id of the activity
		// inventory.
		startIntent.putExtra(EXTRA_INVENTORY_ID, activityInventory.getInventoryId().toString());
		startIntent.putExtra(EXTRA_ACTIVITY_ID, activityInventory.getActivityId().toString());

		return startIntent;
	}
	
	@Override
	public ActivitySfa getActivitySfa()
	{
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}
	
	/**
	 * Any ActivityInventory save re-evaluates the buttons, whichever activity inventory was saved.
	 */
	private final class EntitySaveReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			InventoryDetailActivity.this.refreshToolbar();
		}
	}
}
