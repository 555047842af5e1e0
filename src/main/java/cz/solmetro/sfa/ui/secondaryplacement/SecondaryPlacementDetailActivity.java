/*
 * Activity that shows one secondary placement and hosts the detail fragment. It runs in one of two
 * modes, fixed by whether the launching intent carries an activity id. On first creation it loads
 * the placement from the intent, adds a headless retained fragment that keeps it, and puts the
 * detail fragment into the container. After a configuration change it reads the placement back
 * from that fragment. It implements the provider interfaces so hosted fragments can ask for
 * placement, customer, activity and mode, and its Finish and Delete menu items open dialogs whose
 * answers return to onPositiveClick, told apart by dialog tag.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceFilter;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementProvider;

import java.util.UUID;

public class SecondaryPlacementDetailActivity extends FragmentActivityBase implements ISecondaryPlacementProvider,
		ICustomerProvider, IActivityProvider, ConfirmationDialogFragment.Listener, SecondaryPlacementDetailModeProvider {

	/**
	 * Tag used both when initializeLayout adds the retained fragment and when getRetainedFragment
	 * looks it up, so the two stay in step.
	 */
	private final static String RETAINED_FRAGMENT_TAG = "RetainedFragment";

	/**
	 * Set in onCreate, either from the intent or from the retained fragment; onResume and the menu
	 * callbacks dereference it.
	 */
	private SecondaryPlacement _secondaryPlacement;
	/**
	 * Loaded only in ACTIVITY mode, from the activity record; it stays null otherwise, and
	 * getItemSecondaryPlacementInstanceVisibility then falls back to the placement itself.
	 */
	private SecondaryPlacement _template;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null bundle means first creation, so the fragments must be added here. On recreation
		// the fragment manager restores them, and only the fields need refilling.
		if (savedInstanceState == null) {
			resolveFieldsFromIntent();

			initializeLayout();
		}
		else {
			resolveFieldsFromRetainedFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume from the string resource followed by the placement name.
		setTitle(getString(R.string.sp_title) + " " + _secondaryPlacement.getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.secondary_placement_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Finish is offered only for a permanent placement with no end date yet, and only when
		// getActivitySfa returns a record.
		boolean canFinish = _secondaryPlacement.isPernament() && _secondaryPlacement.getValidTo() == null
				&& getActivitySfa() != null;

		menu.findItem(R.id.finish).setVisible(canFinish);

		// Delete also needs the instance-visibility check, and that check is true only in ACTIVITY
		// mode.
		menu.findItem(R.id.delete).setVisible(_secondaryPlacement.isPernament() && getItemSecondaryPlacementInstanceVisibility());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.finish) {
			// The placement id travels through the dialog and returns in onPositiveClick, where
			// the screen's placement is finished.
			final ConfirmationDialogFragment dialog = ConfirmationDialogFragment
					.newInstance(null,
							_secondaryPlacement.getId(),
							null, _secondaryPlacement.getName(),
							getString(R.string.finish_secondary_placement_confirmation, SfaDate.getToday().toStringFormatted()),
							getString(R.string.yes), getString(R.string.no));

			// The tag "FinishSecondaryPlacement" selects the matching branch in onPositiveClick.
			dialog.show(getSupportFragmentManager(), "FinishSecondaryPlacement");

			return true;
		}

		if (item.getItemId() == R.id.delete) {

				// Looks for active checks of this placement for this customer. Deletion is offered
				// only when there are none; otherwise an information dialog is shown instead.
				SecondaryPlacementInstanceFilter filter = new SecondaryPlacementInstanceFilter();
				filter.state = EntityState.Active;
				filter.customerUid = getCustomer().getId();
				filter.secondaryPlacementUid = _secondaryPlacement.getId();
				EntityCollection<SecondaryPlacementInstance> instances = new EntityCollection<>(getDao(SecondaryPlacementInstance.class), filter);
				if (instances.size() == 0) {
					final ConfirmationDialogFragment dialog = ConfirmationDialogFragment
							.newDeleteRecordDialogInstance(null,
									null, null,
									getString(R.string.delete_secondary_placement) + " " + _secondaryPlacement.getName());

					// The tag "DeletePlacement" is what onPositiveClick compares against to
					// deactivate the placement.
					dialog.show(getSupportFragmentManager(), "DeletePlacement");
				}
				else {
					InformationDialog dialog = InformationDialog.newInstance(null, _secondaryPlacement.getName(), getString(R.string.finish_secondary_placement_delete_contains_check_info),
							getString(R.string.ok));

					dialog.show(getSupportFragmentManager(), "DeletePlacementInfo");
				}
		}

		// Finish returns true itself, while Delete falls through here and returns the superclass
		// result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public SecondaryPlacement getSecondaryPlacement() {
		return _secondaryPlacement;
	}

	@Override
	public Customer getCustomer() {
		// In ACTIVITY mode the customer comes from the activity record; otherwise it is loaded by
		// the customer id extra.
		ActivityIntent activityIntent = new ActivityIntent(getIntent());

		return activityIntent.mode() == SecondaryPlacementDetailMode.ACTIVITY 
				? getActivitySfa().getCustomer() 
				: getDao(Customer.class).load(activityIntent.customerId());
	}

	@Override
	public ActivitySfa getActivitySfa() {
		ActivityIntent activityIntent = new ActivityIntent(getIntent());
		
		// Calls the DAO load with the intent's activity id on every call; nothing is cached.
		return getDao(ActivitySfa.class).load(activityIntent.activityId());
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.secondary_placement_detail_activity;
	}

	private void resolveFieldsFromIntent() {
		UUID id = new ActivityIntent(getIntent()).secondaryPlacementId();
		// The placement id extra is the one required input in both modes.
		_secondaryPlacement = getDao(SecondaryPlacement.class).load(id);

		if (new ActivityIntent(getIntent()).mode() == SecondaryPlacementDetailMode.ACTIVITY) {
			_template = getActivitySfa().getSecondaryPlacementTemplate();
		}
	}

	private void resolveFieldsFromRetainedFragment() {
		RetainedFragment retainedFragment = getRetainedFragment();

		// A fragment that is present but not initialized has no placement, so it is refilled from
		// the intent and then marked initialized.
		if (retainedFragment.isInitialized()) {
			_secondaryPlacement = retainedFragment.getsecondaryPlacement();

			if (new ActivityIntent(getIntent()).mode() == SecondaryPlacementDetailMode.ACTIVITY) {
				// The template is not kept in the retained fragment, so it is loaded again from
				// the activity.
				_template = getActivitySfa().getSecondaryPlacementTemplate();
			}
		}
		else {
			resolveFieldsFromIntent();

			retainedFragment.initData(_secondaryPlacement);
		}
	}

	private void initializeLayout() {
		RetainedFragment retainedFragment = RetainedFragment.newInstance();
		SecondaryPlacementDetailFragment detailFragment = SecondaryPlacementDetailFragment.newInstance();

		// The retained fragment is added without a container, and the detail fragment replaces
		// whatever is in pnlContainer. initData works on the instance itself, so it does not have
		// to wait for the commit.
		getSupportFragmentManager().beginTransaction()
				.add(retainedFragment, RETAINED_FRAGMENT_TAG)
				.replace(R.id.pnlContainer, detailFragment).commit();

		retainedFragment.initData(_secondaryPlacement);
	}

	private boolean getItemSecondaryPlacementInstanceVisibility() {
		// The template's flag is used only for a permanent placement that has a template; in every
		// other case the placement's own flag is read.
		SecondaryPlacement template = (!_secondaryPlacement.isPernament() || _template == null)
				? _secondaryPlacement
				: _template;

		// All three must hold: ACTIVITY mode, an activity that is not a read-only realization, and
		// either a check that is possible now or a template that stays visible once the check is
		// done.
		return new ActivityIntent(getIntent()).mode() == SecondaryPlacementDetailMode.ACTIVITY
				&& !getActivitySfa().isReadOnlyRealization()
				&& (_secondaryPlacement.canBeChecked(getActivitySfa()) || template.getIsVisibleInActivityIfCheckDone());
	}

	private SecondaryPlacementInstance getCurrentSecondaryPlacementInstance() {
		ActivityIntent activityIntent = new ActivityIntent(getIntent());

		return activityIntent.mode() == SecondaryPlacementDetailMode.ACTIVITY
				? getActivitySfa().getSecondaryPlacementInstances().first(o -> o.getSecondaryPlacement().equals(_secondaryPlacement))
				: null;
	}

	private RetainedFragment getRetainedFragment() {
		return (RetainedFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment fragment, UUID id, Integer option) {
		// Branches on the tag given to show(). Delete only marks the placement inactive, saves it
		// and closes the screen.
		if (fragment.getTag().equals("DeletePlacement")) {
			_secondaryPlacement.setState(EntityState.Inactive);
			_secondaryPlacement.save();

			finish();
		}
		else if (fragment.getTag().equals("DeleteInstance")) {
			SecondaryPlacementInstance instance = getCurrentSecondaryPlacementInstance();

			instance.setState(EntityState.Inactive);
			instance.save();
		}
		else if (fragment.getTag().equals("FinishSecondaryPlacement")) {
			// Ending the placement sets validTo to today. The detail fragment is then refreshed,
			// and the menu is rebuilt so that Finish disappears, because validTo is no longer
			// null.
			SecondaryPlacement placement = _secondaryPlacement;
			placement.setValidTo(SfaDate.getToday());
			placement.save();

			if (getSupportFragmentManager().findFragmentById(R.id.pnlContainer) instanceof SecondaryPlacementDetailFragment) {
				((SecondaryPlacementDetailFragment) getSupportFragmentManager().findFragmentById(R.id.pnlContainer)).updateControls();
			}

			invalidateOptionsMenu();
		}
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment fragment, UUID id, Integer option) {

	}

	@Override
	public SecondaryPlacementDetailMode mode() {
		// Read from the intent on each call, so it always matches the launch extras.
		return new ActivityIntent(getIntent()).mode();
	}

	/**
	 * Retained fragment for store data between device orientation change.
	 */
	public static class RetainedFragment extends FragmentBase {

		/**
		 * Fields that survive a rotation because the instance is retained; _initialized tells a
		 * filled fragment from a fresh one.
		 */
		private boolean _initialized;
		private SecondaryPlacement _secondaryPlacement;

		public boolean isInitialized() {
			return _initialized;
		}

		public SecondaryPlacement getsecondaryPlacement() {
			return _secondaryPlacement;
		}

		public void initData(SecondaryPlacement secondaryPlacement) {
			_secondaryPlacement = secondaryPlacement;

			_initialized = true;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Keeps this instance across configuration changes, so its placement reference
			// outlives the activity.
			setRetainInstance(true);
		}

		/**
		 * Creates new instance of {@link RetainedFragment}.
		 *
		 * @return new fragment instance.
		 */
		public static RetainedFragment newInstance() {
			return new RetainedFragment();
		}

	}

	/**
	 * Wraps the launch intent and gives typed access to its three UUID extras; the public builders
	 * below create it.
	 */
	private final static class ActivityIntent implements IntentEx {

		public static final String EXTRA_SECONDARY_PLACEMENT_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.ActivityIntent.SecondaryPlacementId";
		public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.ActivityIntent.ActivityId";
		public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailActivity.ActivityIntent.CustomerId";

		private final Intent intent;

		private ActivityIntent(Intent intent) {
			this.intent = intent;
		}

		private ActivityIntent(Context context, UUID secondaryPlacementId, UUID activityId, UUID customerId) {
			// Builds an explicit intent for this activity and always puts all three extras, even
			// when they are null.
			this(new Intent(context, SecondaryPlacementDetailActivity.class));
			intent.putExtra(EXTRA_SECONDARY_PLACEMENT_ID, secondaryPlacementId);
			intent.putExtra(EXTRA_ACTIVITY_ID, activityId);
			intent.putExtra(EXTRA_CUSTOMER_ID, customerId);
		}

		public SecondaryPlacementDetailMode mode() {
			// ACTIVITY exactly when the activity id extra is not null. For example,
			// ActivityIntentFromCustomer passes null for it, so the mode is CUSTOMER.
			return activityId() != null ? SecondaryPlacementDetailMode.ACTIVITY : SecondaryPlacementDetailMode.CUSTOMER;
		}

		public UUID secondaryPlacementId() {
			return (UUID) intent.getSerializableExtra(EXTRA_SECONDARY_PLACEMENT_ID);
		}

		public UUID activityId() {
			return (UUID) intent.getSerializableExtra(EXTRA_ACTIVITY_ID);
		}

		public UUID customerId() {
			return (UUID) intent.getSerializableExtra(EXTRA_CUSTOMER_ID);
		}

		@Override
		public Intent asIntent() {
			return intent;
		}
	}

	/**
	 * Launch intent for the customer screen: it has no activity id, so the mode is CUSTOMER and
	 * the customer is loaded by id.
	 */
	public final static class ActivityIntentFromCustomer implements IntentEx {
		private final IntentEx origin;

		public ActivityIntentFromCustomer(Context context, UUID secondaryPlacementId, UUID customerId) {
			origin = new ActivityIntent(context, secondaryPlacementId, null, customerId);
		}

		@Override
		public Intent asIntent() throws Exception {
			return origin.asIntent();
		}
	}

	/**
	 * Launch intent for the activity screen: the customer id is null, so getCustomer takes the
	 * customer from the activity.
	 */
	public final static class ActivityIntentFromActivity implements IntentEx {
		private final IntentEx origin;

		public ActivityIntentFromActivity(Context context, UUID secondaryPlacementId, UUID activityId) {
			origin = new ActivityIntent(context, secondaryPlacementId, activityId, null);
		}

		@Override
		public Intent asIntent() throws Exception {
			return origin.asIntent();
		}
	}
}
