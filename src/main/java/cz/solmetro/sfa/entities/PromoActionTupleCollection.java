/*
 * Builds the promo action rows shown for either an activity or a customer, choosing the path in
 * the constructor from the parent entity class. For a realized activity, it merges the promo
 * actions from the activity's instances with those referenced by its promo action questionnaires
 * and adds every one with both flags false. For any other activity, it takes the available promo
 * actions, sorts them, and works out whether each can still be checked or answered from scheduling
 * traces and plan items, keeping only visible ones. For a customer, it lists active in-scope promo
 * actions by name, carrying only the promo action id.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.PromoActionFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("serial")
public class PromoActionTupleCollection extends CollectionBase<PromoActionTuple> {

	private static final long serialVersionUID = -9170493944056663395L;

	/**
	 * Passed to getAvailablePromoActionsForCheck to choose which promo actions are offered.
	 */
	private DisplayItemsType type;
	/**
	 * Only one of these two ids is set, depending on which branch the constructor took.
	 */
	private UUID _activityId;
	private UUID _customerId;

	public PromoActionTupleCollection(Class<?> parentEntityClass, DisplayItemsType type, UUID parentEntityId) {
		this.type = type;

		// A parent class other than ActivitySfa or Customer leaves the collection empty with
		// neither id set.
		if (parentEntityClass.equals(ActivitySfa.class)) {
			this._activityId = parentEntityId;
			fillCollection();
		} else if (parentEntityClass.equals(Customer.class)) {
			this._customerId = parentEntityId;
			fillCollectionForCustomer();
		}
	}

	/**
	 * Returns null in customer mode, where no activity id exists.
	 */
	public ActivitySfa getActivity() {
		if (_activityId == null)
			return null;
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}

	public UUID getActivityId() {
		return this._activityId;
	}

	private void fillCollection() {
		ActivitySfa activitySfa = getActivity();

		if (ActivityState.REALIZED.equals(activitySfa.getState())) {
			EntityCollection<PromoActionInstance> promoActionInstances = activitySfa.getPromoActionInstaces();

			// Starts from the promo actions of the activity's existing instances, then adds
			// questionnaire-linked ones not already present.
			List<PromoAction> promoActions = new ArrayList<PromoAction>();
			for (PromoActionInstance promoActionInstance : promoActionInstances) {
				promoActions.add(promoActionInstance.getPromoAction());
			}

			// Load all activity questionnaires for current activity with related entity type is PromoAction.
			ActivityQuestionnaireFilter activityQuestionnaireFilter = new ActivityQuestionnaireFilter();
			activityQuestionnaireFilter.activityId = activitySfa.getId();
			// Restricts the questionnaires to those whose related entity type is the server type
			// of PromoAction, so their related ids can be loaded as promo actions.
			activityQuestionnaireFilter.relatedEntityType = SfaApp.getInstance().getServerType(PromoAction.class);
			EntityCollection<ActivityQuestionnaire> activityQuestionnaires = new EntityCollection<ActivityQuestionnaire>(
					SfaApp.getInstance().getDao(ActivityQuestionnaire.class), activityQuestionnaireFilter);

			for (ActivityQuestionnaire activityQuestionnaire : activityQuestionnaires) {
				PromoAction promoAction = SfaApp.getInstance().getDao(PromoAction.class).load(activityQuestionnaire.getRelatedEntityId());
				// A related id that no longer loads as a promo action is skipped, and contains
				// relies on PromoAction equality to avoid adding the same action twice.
				if (promoAction != null) {
					if (!promoActions.contains(promoAction)) {
						promoActions.add(promoAction);
					}
				}
			}

			for (PromoAction promoAction : promoActions) {
				PromoActionInstance promoActionInstance = findRelatedInstance(promoActionInstances, promoAction);
				ActivityQuestionnaire activityQuestionnaire = findRelatedQuestionnaire(activityQuestionnaires, promoAction);
				Questionnaire questionnaire = promoAction.getQuestionnaire(activitySfa);

				// Both flags are false on this path whatever the scheduling state.
				PromoActionTuple promoActionTuple = new PromoActionTuple(EntityUtils.getNullableId(promoAction), EntityUtils.getNullableId(promoActionInstance),
						EntityUtils.getNullableId(questionnaire), EntityUtils.getNullableId(activityQuestionnaire), activitySfa.getId(), false,
						false);
				add(promoActionTuple);

			}

		} else {
			// Non-realized activities use the available promo actions for the given display type
			// instead of existing instances.
			List<PromoAction> promoActions = activitySfa.getAvailablePromoActionsForCheck(PromoAction.class, type);
			sortPromoActionsByValidDate_CustomEmco(promoActions);

			EntityCollection<PromoActionInstance> promoActionInstances = activitySfa.getPromoActionInstaces();
			EntityCollection<ActivityQuestionnaire> activityQuestionnaires = activitySfa.getActivityQuestionnaires();
			// Traces are fetched once for the whole list and then searched per promo action.
			EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces = getSchedulingTriggerSfaTraces(promoActions);

			for (PromoAction promoAction : promoActions) {
				PromoActionInstance promoActionInstance = findRelatedInstance(promoActionInstances, promoAction);
				ActivityQuestionnaire activityQuestionnaire = findRelatedQuestionnaire(activityQuestionnaires, promoAction);
				Questionnaire questionnaire = promoAction.getQuestionnaire(activitySfa);

				boolean canBeChecked = findIfCanBeChecked(schedulingTriggerSfaTraces, promoAction);
				boolean canBeAnswered = findIfCanBeAnswered(schedulingTriggerSfaTraces, promoAction);

				// A row is kept when the promo action stays visible after a check, can still be
				// checked, or has a questionnaire that stays visible after a check or can still be
				// answered. For example, a non-checkable action with the visibility flag off and
				// no questionnaire is dropped.
				if (promoAction.getIsVisibleInActivityIfCheckDone() || canBeChecked
						|| (questionnaire != null && (questionnaire.getIsVisibleInActivityIfCheckDone() || canBeAnswered))) {
					PromoActionTuple promoActionTuple = new PromoActionTuple(EntityUtils.getNullableId(promoAction), EntityUtils.getNullableId(promoActionInstance),
							EntityUtils.getNullableId(questionnaire), EntityUtils.getNullableId(activityQuestionnaire), activitySfa.getId(), canBeChecked,
							canBeAnswered);
					add(promoActionTuple);
				}
			}
		}
	}

	/**
	 * Returns the first instance whose promo action equals the given one, or no match when the
	 * action has no instance.
	 */
	private PromoActionInstance findRelatedInstance(EntityCollection<PromoActionInstance> promoActionInstances, final PromoAction promoAction) {
		return promoActionInstances.first(new CollectionQuery<PromoActionInstance, Boolean>() {

			@Override
			public Boolean apply(PromoActionInstance source) {
				return source.getPromoAction().equals(promoAction);
			}
		});
	}

	/**
	 * Both the questionnaire id and the related promo action id must match, so a questionnaire
	 * shared by several promo actions maps to the right one.
	 */
	private ActivityQuestionnaire findRelatedQuestionnaire(EntityCollection<ActivityQuestionnaire> activityQuestionnaires, final PromoAction promoAction) {
		return activityQuestionnaires.first(new CollectionQuery<ActivityQuestionnaire, Boolean>() {

			@Override
			public Boolean apply(ActivityQuestionnaire source) {
				return source.getQuestionnaireUid().equals(promoAction.getQuestionnaireId()) && promoAction.getId().equals(source.getRelatedEntityId());
			}
		});
	}

	/**
	 * Ascending order by valid range only.
	 */
	private void sortPromoActionsByValidDate(List<PromoAction> items) {
		Collections.sort(items, new Comparator<PromoAction>() {

			@Override
			public int compare(PromoAction arg0, PromoAction arg1) {
				return arg0.getValidRange().compareTo(arg1.getValidRange());
			}
		});
	}

	/**
	 * Orders by valid range descending, then by name ascending on ties. If range A compares below
	 * range B, compareTo is negative, the sign flip makes it positive, and B comes first.
	 */
	private void sortPromoActionsByValidDate_CustomEmco(List<PromoAction> items) {
		Collections.sort(items, new Comparator<PromoAction>() {

			@Override
			public int compare(PromoAction o1, PromoAction o2) {
				int compValue = o1.getValidRange().compareTo(o2.getValidRange());

				compValue *= -1;
				if (compValue == 0) {
					compValue = o1.getName().compareTo(o2.getName());
				}

				return compValue;
			}
		});

	}

	/**
	 * Collects the ids of promo actions and their questionnaires whose recurrence mode is
	 * RECURRENCE or ONE_TIME, then queries traces for those ids within the activity's area and
	 * customer. EVERY_TIME ids are left out because findIfCanBeChecked and findIfCanBeAnswered
	 * return true for them before any trace lookup.
	 */
	private EntityCollection<SchedulingTriggerSfaTrace> getSchedulingTriggerSfaTraces(List<PromoAction> promoActions) {
		List<UUID> parentIds = new ArrayList<UUID>();

		for (PromoAction promoAction : promoActions) {
			if (promoAction.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || promoAction.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
				parentIds.add(promoAction.getId());
			}

			// Uses getQuestionnaire() without the activity, while the row itself uses
			// getQuestionnaire(activitySfa).
			Questionnaire questionnaire = promoAction.getQuestionnaire();
			if (questionnaire != null) {
				if (questionnaire.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || questionnaire.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
					parentIds.add(questionnaire.getId());
				}
			}
		}

		ActivitySfa activitySfa = getActivity();

		SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
		filter.parentIds = parentIds;
		filter.areaId = activitySfa.getAreaId();
		filter.customerId = activitySfa.getCustomerId();

		EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces = new EntityCollection<SchedulingTriggerSfaTrace>(
				SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class), filter);

		return schedulingTriggerSfaTraces;
	}

	/**
	 * The rules apply in this order: EVERY_TIME is always checkable, no trace means never run so
	 * checkable, and ONE_TIME with a trace is not. RECURRENCE needs a plan item dated no later
	 * than the activity's realization begin, and a last run not after that item's planned time.
	 * For example, with planned 10:00, a last run at 09:00 allows a check, while a run at 11:00
	 * does not.
	 */
	private boolean findIfCanBeChecked(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces, PromoAction promoAction) {
		if (promoAction.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) {
			return true;
		}

		SchedulingTriggerSfaTrace schedulingTriggerSfaTrace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraces, promoAction);
		if (schedulingTriggerSfaTrace == null) {
			return true;
		}

		// Read before the mode tests, so a trace with a null last run date is only used in the
		// RECURRENCE comparison.
		Date lastRunDateTime = schedulingTriggerSfaTrace.getLastRunDateTime();

		if (promoAction.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
			return false;
		}

		if (promoAction.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
			SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
			filter.to = this.getActivity().getRealizationBegin();
			filter.parentId = promoAction.getId();
			// Only one plan item is fetched, and the comparison uses items.get(0).
			filter.limitRows = 1L;

			List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
			// No planned run yet, or the last run is already past the latest planned one
			if (items.size() <= 0 || lastRunDateTime.compareTo(items.get(0).getPlannedDateTime()) > 0) {
				return false;
			}
		}

		// Reached for RECURRENCE when the last run is not after the plan item, and for any other
		// mode that has a trace.
		return true;
	}

	/**
	 * Follows the same order as findIfCanBeChecked but for the activity-specific questionnaire,
	 * returning false when there is none. The trace is looked up by questionnaire and promo action
	 * together.
	 */
	private boolean findIfCanBeAnswered(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces, PromoAction promoAction) {
		Questionnaire questionnaire = promoAction.getQuestionnaire(this.getActivity());
		if (questionnaire == null) {
			return false;
		}

		if (questionnaire.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) {
			return true;
		}

		SchedulingTriggerSfaTrace schedulingTriggerSfaTrace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraces, questionnaire, promoAction);
		if (schedulingTriggerSfaTrace == null) {
			return true;
		}

		Date lastRunDateTime = schedulingTriggerSfaTrace.getLastRunDateTime();

		if (questionnaire.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
			return false;
		}

		if (questionnaire.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
			SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
			filter.to = this.getActivity().getRealizationBegin();
			filter.parentId = questionnaire.getId();
			filter.limitRows = 1L;

			List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
			// With no plan item, or a last run after the planned time, the questionnaire cannot be
			// answered again yet.
			if (items.size() <= 0 || lastRunDateTime.compareTo(items.get(0).getPlannedDateTime()) > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Lists promo actions in the ACTIVE state that have this customer in scope, sorted by name.
	 * Each tuple carries only the promo action id, with null related ids and both flags false.
	 */
	private void fillCollectionForCustomer() {
		PromoActionFilter filter = new PromoActionFilter();
		filter.state = PromoActionState.ACTIVE;
		filter.customerIdInScope = this._customerId;
		filter.sorting = PromoActionFilter.getSortingByName();

		List<PromoAction> promoActions = SfaApp.getInstance().getDao(PromoAction.class).getByFilter(filter);
		for (PromoAction promoAction : promoActions) {
			PromoActionTuple poTuple = new PromoActionTuple(promoAction.getId(), null, null, null, null, false, false);
			add(poTuple);
		}
	}
}
