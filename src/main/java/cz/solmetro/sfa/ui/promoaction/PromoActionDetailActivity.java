/*
 * Hosts the detail screen for one promo action, optionally within a customer activity, using ids
 * read from PromoActionDetailIntent. On first creation it puts a PromoActionDetailFragment into
 * the container, and fragments can obtain the promo action, customer and activity through the
 * provider interfaces; each getter reloads the entity through its DAO. A floating button opens or
 * creates this activity's PromoActionInstance, and a questionnaire item starts the promo action's
 * questionnaire. The visibility of both controls is recomputed on creation and whenever a
 * PromoActionInstance save is broadcast locally, through a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

public class PromoActionDetailActivity extends FragmentActivityBase implements IPromoActionProvider,
		ICustomerProvider, IActivityProvider, View.OnClickListener {
	private final static String RETAINED_FRAGMENT_TAG = "RetainedFragment";
	private EntitySaveReceiver _entitySaveReceiver;

	@IView
	FloatingActionButton fab;

	@IView
	View itemQuestionnaire;

	private PromoActionDetailIntent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before everything else in onCreate, because every getter and visibility check
		// reads its ids from this object.
		intent = new PromoActionDetailIntent(getIntent());

		// On recreation the fragment manager restores the fragment already in place, so it is
		// added only on first creation.
		if (savedInstanceState == null)
			initializeLayout();

		refreshToolbar();

		itemQuestionnaire.setOnClickListener(this);
		fab.setOnClickListener(this);

		_entitySaveReceiver = new EntitySaveReceiver();
		IntentFilter filter = UnitOfWork.createSaveIntentFilter(PromoActionInstance.class);
		LocalBroadcastManager.getInstance(this).registerReceiver(_entitySaveReceiver, filter);

		setTitle(getString(R.string.promo_action_detail) + " " + getPromoAction().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_entitySaveReceiver);
	}

	@Override
	public PromoAction getPromoAction() {
		// Loads again through the DAO on each call; nothing is cached in the activity.
		return getDao(PromoAction.class).load(intent.promoActionId());
	}

	@Override
	public Customer getCustomer() {
		// Inside an activity the customer is taken from that activity; otherwise it is loaded by
		// the intent's customer id.
		return getActivitySfa() == null ? getDao(Customer.class).load(intent.customerId()) : getActivitySfa()
				.getCustomer();
	}

	@Override
	public ActivitySfa getActivitySfa() {
		// The visibility checks test intent.activityId() for null before they dereference this
		// result.
		return getDao(ActivitySfa.class).load(intent.activityId());
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.promo_action_detail_activity;
	}

	private void initializeLayout() {
		PromoActionDetailFragment fragment = PromoActionDetailFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
	}

	private void refreshToolbar() {
		refreshFab();
		refreshItemQuestionnaire();
	}

	private void refreshFab() {
		boolean visible = getItemPromoActionInstanceVisibility();
		// The && short-circuits, so the validity check, which dereferences the activity, runs only
		// once an activity id is known to be present.
		fab.setVisibility(visible && getPromoAction().isValidForCheck(getActivitySfa().getRealizationDate()) ? View.VISIBLE : View.GONE);
	}

	private boolean getItemPromoActionInstanceVisibility() {
		PromoAction promoAction = getPromoAction();

		// Requires an activity that is not read-only. A one-time promo action also must not have
		// been checked in a previous activity; any other recurrence mode passes this clause, so a
		// one-time action checked earlier keeps the button hidden.
		return intent.activityId() != null
				&& !getActivitySfa().isReadOnlyRealization()
				&& (!promoAction.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) || !promoAction
						.hasBeenCheckedInPreviousActivity(getActivitySfa()));
	}

	private void refreshItemQuestionnaire() {
		boolean visible = isQuestionnaireMenuItemVisible();
		itemQuestionnaire.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private PromoActionInstance getCurrentPromoActionInstance() {
		// Matches this activity's instances against the promo action by equality, and yields null
		// when the intent carries no activity id.
		return intent.activityId() != null ? getActivitySfa().getPromoActionInstaces()
				.first(instance -> instance.getPromoAction().equals(getPromoAction())) : null;
	}

	private boolean currentInstanceExists() {
		return getCurrentPromoActionInstance() != null;
	}

	private boolean isQuestionnaireMenuItemVisible() {
		return (intent.activityId() != null && !getActivitySfa().isReadOnlyRealization() && getPromoAction()
				.getQuestionnaire(getActivitySfa()) != null);
	}

	private void onPromoActionInstanceClick() {
		PromoActionInstance promoActionInstance = getCurrentPromoActionInstance();

		// With no instance yet, one is created and saved first, so the detail screen receives a
		// saved instance in editable mode.
		if (promoActionInstance == null)
		{
			promoActionInstance = new PromoActionInstance(getActivitySfa(), getPromoAction());
			getDao(PromoActionInstance.class).save(promoActionInstance);
		}

		startActivity(new PromoActionInstanceDetailActivity.IntentBuilder().setContext(this)
				.setPromoActionInstance(promoActionInstance).setMode(PromoActionInstanceEditMode.EDITABLE).build());
	}

	private void onQuestionnaireClick() {
		PromoAction promoAction = getPromoAction();

		// Uses the same overload as visibility, so the questionnaire started is the one shown.
		if (promoAction.getQuestionnaire(getActivitySfa()) == null)
			return;

		// Passes the activity id, the questionnaire id, the server type for PromoAction and the
		// promo action id, which ties the questionnaire to this action within the activity.
		new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(() -> this,
				intent.activityId(), promoAction.getQuestionnaire(getActivitySfa()).getId(),
				getServerType(PromoAction.class), promoAction.getId()
		), () -> this).execute(null);
	}

	@Override
	public void onClick(View view) {
		// Back is matched by view id because no field holds it here, while the button and the
		// questionnaire item are compared with the injected views.
		if (view.getId() == R.id.itemBack)
			finish();
		else if (view.equals(fab))
			onPromoActionInstanceClick();
		else if (view.equals(itemQuestionnaire))
			onQuestionnaireClick();
	}

	/**
	 * The filter is by entity class, so a save of any PromoActionInstance, not only this action's,
	 * triggers a refresh.
	 */
	private final class EntitySaveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshToolbar();
		}

	};

}
