/*
 * Base screen for one activity store check. fillIntent puts the check id and edit mode into the
 * intent, and onCreate checks both, sets up the toolbar and title, and places the fragment from
 * createListFragment into the container. Subclasses only override createListFragment and add their
 * own createActivityIntent naming themselves, so all variants share the same extras and getters.
 * The photo grid's result is forwarded to the hosted list by its request code.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.ui.activitysku.ActivitySkuListFragment;

import java.util.UUID;

/**
 * Shows the SKUs of one activity store check in the plain list form (display mode LIST), editable
 * or read-only. The catalog, compact and evaluative screens differ only in the list they host.
 */
public class ActivityStoreCheckDetailActivity extends FragmentActivityBase {

    /**
     * These keys are shared by every subclass through fillIntent, getActivityStoreCheckId and
     * getEditMode.
     */
    public static final String EXTRA_ACTIVITY_STORE_CHECK_ID = "cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckDetailActivity.ActivityStoreCheckId";
    public static final String EXTRA_EDIT_MODE = "cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckDetailActivity.EditMode";

    /**
     * The request code the SKU list uses for the header photo grid.
     */
    private static final int REQUEST_PHOTO_GRID = 712;

    public static Intent createActivityIntent(Context context, ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode) {
        return fillIntent(new Intent(context, ActivityStoreCheckDetailActivity.class), activityStoreCheck, editMode);
    }

    /**
     * Both values are read back with getSerializableExtra and cast, so the id must be a UUID and
     * the mode an ActivityStoreCheckEditMode.
     */
    protected static Intent fillIntent(Intent intent, ActivityStoreCheck activityStoreCheck, ActivityStoreCheckEditMode editMode) {
        intent.putExtra(EXTRA_ACTIVITY_STORE_CHECK_ID, activityStoreCheck.getId());
        intent.putExtra(EXTRA_EDIT_MODE, editMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra stops the screen at once rather than letting it load with a null id or
        // mode.
        if (!getIntent().hasExtra(EXTRA_ACTIVITY_STORE_CHECK_ID) || !getIntent().hasExtra(EXTRA_EDIT_MODE)) {
            throw new IllegalArgumentException("Intent must contain EXTRA_ACTIVITY_STORE_CHECK_ID and EXTRA_EDIT_MODE");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        ActivityStoreCheck activityStoreCheck = getActivityStoreCheck();
        // The title is set only when the check and its store check both load; otherwise the
        // default title stays.
        if (activityStoreCheck != null && activityStoreCheck.getStoreCheck() != null) {
            setTitle(activityStoreCheck.getStoreCheck().getName());
        }

        // After a restore the fragment manager brings the list back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, createListFragment(getActivityStoreCheckId(), getEditMode()))
                    .commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.visits_activity_store_check_detail_activity;
    }

    /**
     * The list fragment of this display mode.
     */
    protected Fragment createListFragment(UUID activityStoreCheckId, ActivityStoreCheckEditMode editMode) {
        // The catalog and compact variants override this; the default hosts the plain list.
        return ActivitySkuListFragment.newInstance(activityStoreCheckId, editMode);
    }

    /**
     * The SKU list starts the header photo grid from this activity (request 712), so that result
     * is handed on to the hosted list; results of what the list starts itself reach it directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Results with any other request code are not passed on here.
        if (fragment != null && requestCode == REQUEST_PHOTO_GRID) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and returns to whichever screen started this one.
        onBackPressed();
        return true;
    }

    protected UUID getActivityStoreCheckId() {
        // Read from the intent on each call, so the value is still there after the activity is
        // recreated.
        return (UUID) getIntent().getSerializableExtra(EXTRA_ACTIVITY_STORE_CHECK_ID);
    }

    protected ActivityStoreCheckEditMode getEditMode() {
        return (ActivityStoreCheckEditMode) getIntent().getSerializableExtra(EXTRA_EDIT_MODE);
    }

    private ActivityStoreCheck getActivityStoreCheck() {
        // Loaded from the DAO on each call; the result may be null, which onCreate tolerates.
        return getDao(ActivityStoreCheck.class).load(getActivityStoreCheckId());
    }
}
