/*
 * Builds the secondary placements to show, either for one activity or for one customer. In
 * activity mode it takes the activity's placements for the given display type and pairs each with
 * its instance, its activity questionnaire and the questionnaire in effect. It then uses
 * scheduling traces and plan items to decide whether the placement can be checked and whether it
 * can be answered, and keeps only rows that pass the visibility test. For a permanent placement,
 * when the activity has a template, the recurrence mode and the questionnaire come from the
 * template instead. Customer mode adds every active placement in the customer's scope with no
 * activity data. Both constructors fill and sort the list at once, newest validFrom first.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SecondaryPlacementTupleCollection extends CollectionBase<SecondaryPlacementTuple>
{
	private static final long serialVersionUID = -8161651938033998806L;

	/**
	 * Set only in activity mode; every activity lookup reloads through this id.
	 */
	private UUID _activityId;
	/**
	 * Template of the activity; when non-null it stands in for permanent placements in recurrence
	 * and questionnaire decisions.
	 */
	private SecondaryPlacement _template;
	private DisplayItemsType _type;
	/**
	 * Set only in customer mode, where the activity fields stay null.
	 */
	private UUID _customerId;
	
	/**
	 * The id, template and type must be assigned before fillCollection runs, because it reads them
	 * all.
	 */
	public SecondaryPlacementTupleCollection(ActivitySfa activity, DisplayItemsType type)
	{
		_activityId = activity.getId();
		_template = activity.getSecondaryPlacementTemplate();
		_type = type;
		
		//fill collection
		fillCollection();
	}
	
	/**
	 * Only the customer id is set, so the activity-based helpers are never reached from this path.
	 */
	public SecondaryPlacementTupleCollection(UUID customerId)
	{
		_customerId = customerId;
		
		//fill collection
		fillCollectionForCustomer();
	}
	
	private void fillCollectionForCustomer()
	{
		SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
		filter.state = EntityState.Active;
		filter.customerIdInScope = _customerId;
		// Only active placements whose scope includes the customer are taken.
		for(SecondaryPlacement secondaryPlacement : new SecondaryPlacementCollection(filter))
		{
			// No instance, questionnaire or activity applies here, so the row can be neither
			// checked nor answered.
			add(new SecondaryPlacementTuple(secondaryPlacement, null, null, null, null, null, false, false));
		}
		sort();
	}
	
	private void fillCollection()
	{
		ActivitySfa activity = getActivity();
		
		List<SecondaryPlacement> secondaryPlacements = activity.getSecondaryPlacements(_type);
		EntityCollection<SecondaryPlacementInstance> secondaryPlacementInstances = activity.getSecondaryPlacementInstances();
		EntityCollection<ActivityQuestionnaire> activityQuestionnaires = activity.getActivityQuestionnaires();
		// Traces for all placements are gathered once, and each per-placement check below searches
		// this one collection.
		EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces = getSchedulingTriggerSfaTraces(secondaryPlacements);
		
		for(SecondaryPlacement placement : secondaryPlacements)
		{
			//try to find secondary placement instance and activity questionnaire
			SecondaryPlacementInstance placementInstance = findRelatedInstance(secondaryPlacementInstances, placement.getId());
			ActivityQuestionnaire activityQuestionnaire = findRelatedQuestionnaire(activityQuestionnaires, placement);
			
			//try to find out if can be check and answered
			Questionnaire questionnaire = placement.isPernament() && _template != null ? _template.getQuestionnaire() : placement.getQuestionnaire();
			boolean canBeCheck = findIfCanBeChecked(schedulingTriggerSfaTraces, placement);
			boolean canBeAnswered = findIfCanBeAnswered(schedulingTriggerSfaTraces, placement);
			
			// A row is kept if the placement is flagged visible after its check is done, if it can
			// be checked, or if it has a questionnaire that is flagged the same way or can be
			// answered. For example, flag off, canBeCheck false and no questionnaire means the
			// placement is skipped.
			if(placement.getIsVisibleInActivityIfCheckDone() || 
				canBeCheck ||
					(questionnaire != null && (questionnaire.getIsVisibleInActivityIfCheckDone() || canBeAnswered)))
			{
				add(new SecondaryPlacementTuple(placement, 
						placementInstance, 
							questionnaire,
								activityQuestionnaire,
									activity.getId(),
										_template,
											canBeCheck,
												canBeAnswered));
			}
		}
		sort();
	}
	
	/**
	 * Collects the parent ids whose traces matter, then loads the traces for them, limited to the
	 * activity's area and customer.
	 */
	private EntityCollection<SchedulingTriggerSfaTrace> getSchedulingTriggerSfaTraces(List<SecondaryPlacement> secondaryPlacements)
	{
		List<UUID> scheduledParentIds = new ArrayList<>();
		for(SecondaryPlacement placement : secondaryPlacements)
		{
			// The template decides the recurrence mode for permanent placements.
			SecondaryPlacement actualPlacement = placement.isPernament() && _template != null ? _template : placement;
			if(actualPlacement.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || 
					actualPlacement.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME))
			{
				// The placement's own id is added even when the mode came from the template.
				scheduledParentIds.add(placement.getId());
			}
			
			Questionnaire questionnaire = placement.isPernament() && _template != null ? _template.getQuestionnaire() : placement.getQuestionnaire();
			if(questionnaire != null && (questionnaire.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE) || 
					questionnaire.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)))
			{
				// The questionnaire id is added under the same rule, so the filter holds up to two
				// ids per placement.
				scheduledParentIds.add(questionnaire.getId());
			}
		}
		
		ActivitySfa activity = getActivity();
		
		SchedulingTriggerSfaTraceFilter filter = new SchedulingTriggerSfaTraceFilter();
		filter.parentIds = scheduledParentIds;
		filter.areaId = activity.getAreaId();
		filter.customerId = activity.getCustomerId();
		return new EntityCollection<SchedulingTriggerSfaTrace>(SfaApp.getInstance().getDao(SchedulingTriggerSfaTrace.class), filter);
	}
	
	/**
	 * Picks the first of the activity's instances whose placement uid equals the given id.
	 */
	private SecondaryPlacementInstance findRelatedInstance(final EntityCollection<SecondaryPlacementInstance> secondaryPlacementInstances, final UUID secondaryPlacementId)
	{
		return secondaryPlacementInstances.first(new CollectionQuery<SecondaryPlacementInstance, Boolean>()
		{
			@Override
			public Boolean apply(SecondaryPlacementInstance instance) 
			{
				// Calling equals on the known id means an instance with a null uid gives false
				// instead of throwing.
				return secondaryPlacementId.equals(instance.getSecondaryPlacementUid());
			}
		});
	}
	
	private ActivityQuestionnaire findRelatedQuestionnaire(final EntityCollection<ActivityQuestionnaire> activityQuestionnaires, final SecondaryPlacement secondaryPlacement)
	{
		return activityQuestionnaires.first(new CollectionQuery<ActivityQuestionnaire, Boolean>()
		{
			@Override
			public Boolean apply(ActivityQuestionnaire questionnaire) 
			{
				// The questionnaire id to match comes from the template for a permanent placement,
				// but the related entity must still be this placement's id.
				SecondaryPlacement actualPlacement = secondaryPlacement.isPernament() && _template != null ? _template : secondaryPlacement;
				return questionnaire.getQuestionnaireUid().equals(actualPlacement.getQuestionnaireId()) &&
						secondaryPlacement.getId().equals(questionnaire.getRelatedEntityId());
			}
		});
	}
	
	/**
	 * Returns true for EVERY_TIME or when no trace is found. A ONE_TIME placement with a trace
	 * returns false. A RECURRENCE placement is allowed only if a plan item exists up to the
	 * activity start and the last run is not after its planned time. Any other mode returns true.
	 */
	private boolean findIfCanBeChecked(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces, SecondaryPlacement secondaryPlacement)
	{
		SecondaryPlacement actualPlacement = secondaryPlacement.isPernament() && _template != null ? _template : secondaryPlacement;
		
		if(actualPlacement.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) return true;
		
		SchedulingTriggerSfaTrace trace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraces, secondaryPlacement);
		// With no matching trace there is no last run to compare against, so checking is allowed.
		if(trace == null) return true;
		Date lastRun = trace.getLastRunDateTime();

		// A one-time placement that already has a trace cannot be checked again.
		if (actualPlacement.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) return false;

		if (actualPlacement.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE))
		{
			SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
			// Looks for at most one plan item of the effective placement planned up to the
			// activity's realization begin.
			filter.to = getActivity().getRealizationBegin();
			filter.parentId = actualPlacement.getId();
			filter.limitRows = 1L;

			List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
			// Example: planned time 200 and last run 150 gives a negative compareTo, so the
			// placement can be checked; a last run of 250 is positive, giving false. An empty
			// result also gives false.
			if (items.size() <= 0 || lastRun.compareTo(items.get(0).getPlannedDateTime()) > 0)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Makes the same decision as findIfCanBeChecked, applied to the questionnaire in effect; a
	 * placement without one can never be answered.
	 */
	private boolean findIfCanBeAnswered(EntityCollection<SchedulingTriggerSfaTrace> schedulingTriggerSfaTraces, SecondaryPlacement secondaryPlacement)
	{
		Questionnaire questionnaire = secondaryPlacement.isPernament() && _template != null ? _template.getQuestionnaire() : secondaryPlacement.getQuestionnaire();
		if(questionnaire == null) return false;
		
		if(questionnaire.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) return true;
		
		SchedulingTriggerSfaTrace trace = SchedulingTriggerSfaTrace.findRelatedTrace(schedulingTriggerSfaTraces, questionnaire, secondaryPlacement);
		if(trace == null) return true;
		Date lastRun = trace.getLastRunDateTime();
		
		// A one-time questionnaire that already has a trace cannot be answered again.
		if(questionnaire.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) return false;
		
		if(questionnaire.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE))
		{
			SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
			filter.to = getActivity().getRealizationBegin();
			// Plan items are searched under the questionnaire's id, not the placement's.
			filter.parentId = questionnaire.getId();
			filter.limitRows = 1L;
			
			List<SchedulingTriggerPlanItem> items = SfaApp.getInstance().getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
			if(items.size() <= 0 || lastRun.compareTo(items.get(0).getPlannedDateTime()) > 0)
			{
				return false;
			}
		}
			
		return true;
	}
	
	/**
	 * Reloads the activity through the DAO on every call; each recurring placement's check
	 * triggers another load.
	 */
	private ActivitySfa getActivity()
	{
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
	}
	
	/**
	 * Sorts by validFrom, newest first, with rows that have no validFrom placed last.
	 */
	private void sort()
	{
		Collections.sort(this, (sptOne,  sptTwo) ->
        {
            // A missing validFrom becomes null here, so the null branches below can rank it.
            Date vfOne = sptOne.getSecondaryPlacement().getValidFrom() == null ? null : sptOne.getSecondaryPlacement().getValidFrom().toDate();
            Date vfTwo = sptTwo.getSecondaryPlacement().getValidFrom() == null ? null : sptTwo.getSecondaryPlacement().getValidFrom().toDate();

            if (vfOne == null && vfTwo == null)
            {
                return 0;
            }
            else if (vfOne == null)
            {
                // Returning 1 pushes a row with no date after one that has a date.
                return 1;
            }
            else if (vfTwo == null)
            {
                return -1;
            }
            else if (vfOne.getTime() < vfTwo.getTime())
            {
                // Example: times 100 and 200 return 1 here, so the 200 row comes first.
                return 1;
            }
            else if (vfOne.getTime() > vfTwo.getTime())
            {
                return -1;
            }
            return 0;
        });
	}
}
