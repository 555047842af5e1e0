/*
 * Shows one store check and lets the user create, edit or view the record that links it to a sales
 * activity. onCreate reads the store check id and either an activity id or a customer id from the
 * intent; with an activity, the customer is taken from that activity. The hosted
 * StoreCheckDetailFragment gets the store check, customer and activity through the provider
 * methods here, and each of these loads the entity from its DAO on every call. Three floating
 * buttons are shown or hidden from the activity's read-only flag and whether a linked record
 * exists. The pressed button opens a detail screen chosen by the display mode extra.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ActivityStoreCheckFilter;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class StoreCheckDetailActivity extends FragmentActivityBase implements IStoreCheckProvider, ICustomerProvider, IActivityProvider
{
	public static final String EXTRA_STORE_CHECK_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.StoreCheckId";
	public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.CustomerId";
	public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.ActivityId";
	public static final String EXTRA_DISPLAY_MODE = "cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.DisplayMode";
	
	private UUID _activityId;
	private UUID _customerId;
	private UUID _storeCheckId;
	private ActivityStoreCheckDisplayMode _displayMode;
	
	@IView
	FloatingActionButton createFab;

	@IView
	FloatingActionButton updateFab;

	@IView
	FloatingActionButton viewFab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String activityId = getIntent().getStringExtra(StoreCheckDetailActivity.EXTRA_ACTIVITY_ID);
		// A missing activity extra leaves _activityId null, which every button and lookup below
		// treats as "no activity".
		_activityId = activityId == null ? null : UUID.fromString(activityId);
		// _activityId must already be set here, because getActivitySfa loads by that field; the
		// customer extra is read only when there is no activity.
		_customerId = _activityId == null ? 
			UUID.fromString(getIntent().getStringExtra(StoreCheckDetailActivity.EXTRA_CUSTOMER_ID)) : getActivitySfa().getCustomerId();
		
		_storeCheckId = UUID.fromString(getIntent().getStringExtra(StoreCheckDetailActivity.EXTRA_STORE_CHECK_ID));
		_displayMode = (ActivityStoreCheckDisplayMode)getIntent().getSerializableExtra(StoreCheckDetailActivity.EXTRA_DISPLAY_MODE);

		// On recreation the fragment manager restores the fragment itself, so replacing it again
		// would rebuild it and lose its child state.
		if (savedInstanceState == null)
		{
			checkIntentExtras();
			initializeLayout();
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// Visibility is set here and again in onResume, so the buttons match the stored data both
		// on first display and on return from a detail screen.
		refreshToolbar();
		
		createFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCreateActivityStoreCheckClick();
			}
		});
		
		updateFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onUpdateActivityStoreCheckClick();
			}
		});

		viewFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onViewActivityStoreCheckClick();
			}
		});
		
		// The title is the store_check_detail string, a space, then the store check's name.
		setTitle(getString(R.string.store_check_detail) + " " + getStoreCheck().getName());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// After a record is created and its screen is closed, instanceExists becomes true, so this
		// call swaps the create button for the update or view button.
		refreshToolbar();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * No caching: each call runs a fresh DAO load, so callers always see saved changes.
	 */
	@Override
	public StoreCheck getStoreCheck()
	{
		return getDao(StoreCheck.class).load(_storeCheckId);
	}

	@Override
	public Customer getCustomer()
	{
		return getDao(Customer.class).load(_customerId);
	}

	@Override
	public ActivitySfa getActivitySfa()
	{
		return getDao(ActivitySfa.class).load(_activityId);
	}
	
	@Override
	protected int getLayoutResId() 
	{
		return R.layout.store_check_detail_activity;
	}

	/**
	 * Passes only with the store check id plus exactly one of customer id and activity id; for
	 * example, an intent carrying both a customer id and an activity id fails the third test and
	 * throws.
	 */
	private void checkIntentExtras()
	{
		boolean valid = getIntent().hasExtra(StoreCheckDetailActivity.EXTRA_STORE_CHECK_ID);
		valid = getIntent().hasExtra(StoreCheckDetailActivity.EXTRA_CUSTOMER_ID) || getIntent().hasExtra(StoreCheckDetailActivity.EXTRA_ACTIVITY_ID) ? valid : false;
		valid = !getIntent().hasExtra(StoreCheckDetailActivity.EXTRA_CUSTOMER_ID) || !getIntent().hasExtra(StoreCheckDetailActivity.EXTRA_ACTIVITY_ID) ? valid : false;

		if (!valid)
		{
			throw new IllegalArgumentException("Intent must contain EXTRA_STORE_CHECK_ID and one of EXTRA_CUSTOMER_ID and EXTRA_ACTIVITY_ID");
		}
	}

	private void initializeLayout()
	{
        StoreCheckDetailFragment fragment = StoreCheckDetailFragment.newInstance();

        FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.pnlContainer, fragment);

		transaction.commit();
	}

	/**
	 * The three rules exclude each other: create needs an editable activity with no record, update
	 * an editable activity with a record, view a read-only activity with a record; with no
	 * activity all three are hidden.
	 */
	private void refreshToolbar()
	{
		setCreateFabVisibility();
		setUpdateFabVisibility();
		setViewFabVisibility();
	}	
	
	private void setUpdateFabVisibility()
	{
		// The short-circuit && keeps getActivitySfa from being called when there is no activity
		// id.
		boolean isVisible = _activityId != null;
		isVisible = isVisible && !getActivitySfa().isReadOnlyRealization();
		isVisible = isVisible && instanceExists();		
		
		updateFab.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
	}

	private void setCreateFabVisibility()
	{
		boolean isVisible = _activityId != null;
		isVisible = isVisible && !getActivitySfa().isReadOnlyRealization();
		isVisible = isVisible && !instanceExists();		
		
		createFab.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
	}

	private void setViewFabVisibility()
	{
		boolean isVisible = _activityId != null;
		isVisible = isVisible && getActivitySfa().isReadOnlyRealization();
		isVisible = isVisible && instanceExists();		
		
		viewFab.setVisibility(isVisible ? View.VISIBLE : View.GONE);		
	}
	
	@Override
	public boolean onSupportNavigateUp() 
	{
		 onBackPressed();
		 return true;
	}	
	
	/**
	 * Walks the activity's store check records and stops at the first whose store check equals
	 * this one; getStoreCheck runs a DAO load on each pass, and with no activity the result is
	 * false.
	 */
	private boolean instanceExists()
	{
		boolean result = false;
		
		if (_activityId != null)
		{
			for(ActivityStoreCheck asc : getActivitySfa().getActivityStoreChecks())
			{
				result |= asc.getStoreCheck() != null && asc.getStoreCheck().equals(getStoreCheck());
				
				if (result)
				{
					break;
				}
			}			
		}
		
		return result;
	}

	/**
	 * Queries by activity id, store check id and Active state, and returns a record only when
	 * exactly one matches; none or several give null.
	 */
	private ActivityStoreCheck getActivityStoreCheck()
	{
		ActivityStoreCheckFilter activityStoreCheckFilter = new ActivityStoreCheckFilter();
		activityStoreCheckFilter.activityId = _activityId;
		activityStoreCheckFilter.storeCheckId = _storeCheckId;
		activityStoreCheckFilter.state = EntityState.Active;

		List<ActivityStoreCheck> activityStoreChecks = getDao(ActivityStoreCheck.class).getByFilter(activityStoreCheckFilter);
		
		if (activityStoreChecks.size() == 1)
		{
			return activityStoreChecks.get(0);
		}
		
		return null;
	}
	
	private void onCreateActivityStoreCheckClick()
	{
		// Blocks a second record for the same store check and activity.
		if (instanceExists())
		{
			return;
		}

		ActivityStoreCheck activityStoreCheck = new ActivityStoreCheck(getActivitySfa(), getStoreCheck());
		// A failure creating the SKU rows is logged, and the record is then neither saved nor opened.
		try {
			activityStoreCheck.createActivitySkus();
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		
		// Saved before the detail screen opens, so that screen and the next instanceExists check
		// find it.
		getDao(ActivityStoreCheck.class).save(activityStoreCheck);

		startActivityStoreCheckDetailActivity(activityStoreCheck, ActivityStoreCheckEditMode.EDITABLE);
	}

	private void onUpdateActivityStoreCheckClick()
	{
		if (!instanceExists())
		{
			return;
		}
		
		startActivityStoreCheckDetailActivity(getActivityStoreCheck(), ActivityStoreCheckEditMode.EDITABLE);
	}

	private void onViewActivityStoreCheckClick()
	{
		if (!instanceExists())
		{
			return;
		}
		
		startActivityStoreCheckDetailActivity(getActivityStoreCheck(), ActivityStoreCheckEditMode.READ_ONLY);
	}
	
	/**
	 * Each of the four display modes opens its own detail screen with the same record and edit
	 * mode; any other value opens nothing.
	 */
	private void startActivityStoreCheckDetailActivity(ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode)
	{
		if (_displayMode.equals(ActivityStoreCheckDisplayMode.LIST))
		{
			startActivity(ActivityStoreCheckDetailActivity.createActivityIntent(this, activityStoreCheck, editMode));
		}
		else if (_displayMode.equals(ActivityStoreCheckDisplayMode.CATALOG))
		{
			startActivity(ActivityStoreCheckCatalogDetailActivity.createActivityIntent(this, activityStoreCheck, editMode));
		}
		else if (_displayMode.equals(ActivityStoreCheckDisplayMode.COMPACT))
		{
			startActivity(ActivityStoreCheckCompactDetailActivity.createActivityIntent(this, activityStoreCheck, editMode));
		}
		else if (_displayMode.equals(ActivityStoreCheckDisplayMode.EVALUATIVE))
		{
			startActivity(ActivityStoreCheckEvaluativeDetailActivity.createActivityIntent(this, activityStoreCheck, editMode));
		}
	}
}
