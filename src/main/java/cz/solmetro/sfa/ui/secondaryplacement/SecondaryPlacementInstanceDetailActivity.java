/*
 * Shows one secondary placement instance in a detail fragment and keeps the loaded instance in a
 * retained fragment across recreation. The fragments read the instance through the provider
 * methods, and the customer and activity are resolved from the intent's ids. The options menu
 * offers ending a permanent placement or deleting the instance, each confirmed by a dialog whose
 * tag routes the answer in onPositiveClick. The back item and both confirmations close through
 * finish(), which saves the instance and copies its data into a permanent placement.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementInstanceProvider;

import java.util.UUID;

public class SecondaryPlacementInstanceDetailActivity extends FragmentActivityBase implements
        ISecondaryPlacementInstanceProvider, ICustomerProvider, IActivityProvider, View.OnClickListener, ConfirmationDialogFragment.Listener{

    /**
     * Despite its name, this extra carries the id of a SecondaryPlacementInstance, which
     * resolveFieldsFromIntent loads; all three extras are UUID strings.
     */
    public static final String EXTRA_SECONDARY_PLACEMENT_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.SecondaryPlacementId";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.ActivityId";
    public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.CustomerId";

    /***
     * Tag fragmentu
     */
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    /**
     * Detail SecondaryPlacement
     */
    private SecondaryPlacementInstance _secondaryPlacementInstance;

    /**
     * Null when the screen was opened for a customer; it is read from the intent on every
     * creation, not kept in the retained fragment.
     */
    private UUID _activityId;
    /**
     * Vytvoření aktivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //activity
        _activityId = getIntent().hasExtra(EXTRA_ACTIVITY_ID) ? UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_ID)) : null;

        // A null bundle means a fresh start: the intent is validated, the instance loaded and both
        // fragments added. On recreation the fragment manager has already restored the fragments,
        // so only the instance is taken back.
        if (savedInstanceState == null) {
            checkIntentExtras();
            resolveFieldsFromIntent();
            initializeLayout();
        } else {
            resolveFieldsFromRetainedFragment();
        }

        setTitle(getString(R.string.secondary_placement_instance) + " " + _secondaryPlacementInstance.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secondary_placement_instance_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem finishItem = menu.findItem(R.id.finish);
        // Ending is offered only for a permanent placement with no end date yet; once
        // onPositiveClick sets validTo to today, the item stays hidden.
        finishItem.setVisible(_secondaryPlacementInstance.getSecondaryPlacement().isPernament() && _secondaryPlacementInstance.getSecondaryPlacement().getValidTo() == null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions only open a confirmation dialog; the tag given to show() is what
        // onPositiveClick compares, so the two strings must stay in sync.
        if(item.getItemId() == R.id.finish) {
           //potvrdí ukončení
            ConfirmationDialogFragment.newInstance(null, _secondaryPlacementInstance.getSecondaryPlacement().getId(), null,
                    _secondaryPlacementInstance.getSecondaryPlacement().getName(),
                    getString(R.string.finish_secondary_placement_confirmation, SfaDate.getToday().toStringFormatted()),
                    getString(R.string.yes),
                    getString(R.string.no)
            )
                    .show(getSupportFragmentManager(), "FinishSecondaryPlacement");

            return true;

        } else if(item.getItemId() == R.id.delete) {
            //potvrdí mazání
            ConfirmationDialogFragment.newDeleteRecordDialogInstance(
                    null, null, null, getString(R.string.delete_instance) + " " + _secondaryPlacementInstance.getName()
            )
                    .show(getSupportFragmentManager(), "DeleteInstance");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public SecondaryPlacementInstance getSecondaryPlacementInstance() {
        return _secondaryPlacementInstance;
    }

    @Override
    public Customer getCustomer() {
        // The activity's customer wins when there is an activity, otherwise EXTRA_CUSTOMER_ID is
        // loaded; getActivitySfa loads from the DAO on each call, so this path loads the activity
        // twice.
        if(getActivitySfa() != null)
            return getActivitySfa().getCustomer();

        return getDao(Customer.class).load(UUID.fromString(getIntent().getStringExtra(EXTRA_CUSTOMER_ID)));
    }

    @Override
    public ActivitySfa getActivitySfa() {
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.secondary_placement_instance_detail_activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.itemBack) {
            finish();
        }
    }

    /**
     * Every close routed here marks the instance checked and valid and saves it, and for a
     * permanent placement it also copies the instance's data into the placement and saves that.
     * Nothing is saved when no instance is loaded.
     */
    @Override
    public void finish() {
        //uloží instanci a u trvalého ZP do něj zkopíruje data z instance
        if(_secondaryPlacementInstance != null) {
            _secondaryPlacementInstance.setIsCheckedAndValid();
            _secondaryPlacementInstance.save();

            SecondaryPlacement sp = _secondaryPlacementInstance.getSecondaryPlacement();
            if (sp != null && sp.isPernament()) {
                sp.copyFromInstance(_secondaryPlacementInstance);
                sp.save();
            }
        }

        super.finish();
    }

    private void checkIntentExtras() {
        // Requires the instance id and exactly one of customer id and activity id: a customer id
        // alone passes, while both ids or neither throw IllegalArgumentException.
        if (
                !getIntent().hasExtra(EXTRA_SECONDARY_PLACEMENT_ID) ||
                (!getIntent().hasExtra(EXTRA_CUSTOMER_ID) && !getIntent().hasExtra(EXTRA_ACTIVITY_ID)) ||
                (getIntent().hasExtra(EXTRA_CUSTOMER_ID) && getIntent().hasExtra(EXTRA_ACTIVITY_ID))) {

            throw new IllegalArgumentException("Intent must contain EXTRA_SECONDARY_PLACEMENT_ID and one of EXTRA_CUSTOMER_ID and EXTRA_ACTIVITY_ID");
        }
    }

    private void resolveFieldsFromIntent() {
        UUID secondaryPlacementId = UUID.fromString(getIntent().getStringExtra(EXTRA_SECONDARY_PLACEMENT_ID));
        _secondaryPlacementInstance = SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).load(secondaryPlacementId);
    }

    private void resolveFieldsFromRetainedFragment() {
        RetainedFragment retainedFragment = getRetainedFragment();

        // A retained fragment keeps its fields only across configuration changes; after the
        // process is recreated, the restored fragment is an uninitialized new object, so the
        // instance is reloaded from the intent and stored in it again.
        if (retainedFragment.isInitialized()) {
            _secondaryPlacementInstance = retainedFragment.getsecondaryPlacement();
        } else {
            resolveFieldsFromIntent();
            retainedFragment.initData(_secondaryPlacementInstance);
        }
    }

    private void initializeLayout() {
        RetainedFragment retainedFragment = RetainedFragment.newInstance();
        SecondaryPlacementInstanceDetailFragment detailFragment = SecondaryPlacementInstanceDetailFragment.newInstance();

        // commit() runs the transaction later, but initData is called on the fragment object
        // directly, so its data is set regardless of when the transaction executes.
        getSupportFragmentManager()
                .beginTransaction()
                .add(retainedFragment, RETAINED_FRAGMENT_TAG)
                .replace(R.id.pnlContainer, detailFragment)
                .commit();

        retainedFragment.initData(_secondaryPlacementInstance);
    }

    private RetainedFragment getRetainedFragment() {
        return (RetainedFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    /***
     * Potvrzení ukončení ZP nebo smazání instance
     */
    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID id, Integer tag) {

        // Ending sets validTo to today and saves the placement; finish() then saves the instance
        // and, because the placement is permanent, copies the instance into it and saves it again.
        if(fragment.getTag().equals("FinishSecondaryPlacement")) {
            //ukončí ZP
            SecondaryPlacement sp = _secondaryPlacementInstance.getSecondaryPlacement();
            sp.setValidTo(SfaDate.getToday());
            sp.save();
            finish();
        } else if(fragment.getTag().equals("DeleteInstance")) {
            // Deletion saves the instance as Inactive; finish() then marks it checked and valid
            // and saves it a second time.
            _secondaryPlacementInstance.setState(EntityState.Inactive);
            _secondaryPlacementInstance.save();
            finish();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID id, Integer tag) {}

    /**
     * Retained fragment uchovávající instanci ZP
     */
    public static class RetainedFragment extends FragmentBase {

        /**
         * Holds the instance across configuration changes; _initialized tells a fragment filled by
         * initData apart from one restored empty.
         */
        private SecondaryPlacementInstance _secondaryPlacement;
        private boolean _initialized;

        public boolean isInitialized() {
            return _initialized;
        }

        public SecondaryPlacementInstance getsecondaryPlacement() {
            return _secondaryPlacement;
        }

        public void initData(SecondaryPlacementInstance secondaryPlacement) {
            _secondaryPlacement = secondaryPlacement;
            _initialized = true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public static RetainedFragment newInstance() {
            return new RetainedFragment();
        }

    }

    /**
     * Builds the intent for opening the screen from an activity. It puts the activity id and the
     * instance id but no customer id, which meets the exactly-one rule in checkIntentExtras.
     * setActivitySfa and setSecondaryPlacementInstance must both be called before build(), which
     * dereferences both values.
     */
    public static class IntentBuilder {

        private SecondaryPlacementInstance _secondaryPlacementInstance;
        private Context _context;
        private UUID _activityId;

        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setActivitySfa(ActivitySfa activity) {
            _activityId = activity.getId();
            return this;
        }

        public IntentBuilder setSecondaryPlacementInstance(SecondaryPlacementInstance secondaryPlacement) {
            _secondaryPlacementInstance = secondaryPlacement;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(_context, SecondaryPlacementInstanceDetailActivity.class);
            intent.putExtra(SecondaryPlacementInstanceDetailActivity.EXTRA_ACTIVITY_ID, _activityId.toString());
            intent.putExtra(SecondaryPlacementInstanceDetailActivity.EXTRA_SECONDARY_PLACEMENT_ID, _secondaryPlacementInstance.getId().toString());

            return intent;
        }

    }
}
