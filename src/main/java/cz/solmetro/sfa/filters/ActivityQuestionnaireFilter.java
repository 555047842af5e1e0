/*
 * Builds clauses for activity questionnaires by customer, activity, questionnaire, completion
 * state and related entity or SKU, with optional area scoping and a row limit. Results default to
 * newest completion first.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;

import java.util.UUID;

public class ActivityQuestionnaireFilter implements IDaoFilter {

	public UUID customerId;
	public UUID activityId;
	public UUID questionnaireId;
	/**
	 * Excludes a single activity through a not-equal clause on activity_uid.
	 */
	public UUID notActivityId;			
	public ActivityQuestionnaireCompletionState state;
	/**
	 * Not a column of this table: it becomes a subquery keeping activity_uid values whose
	 * ActivitySfa row has this area_id.
	 */
	public UUID areaId;
	public String relatedEntityType;
	public UUID relatedEntityId;	
	public UUID relatedSkuId;	
	public Long limitRows;	

	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		// The sorting clause precedes LimitRows in the array; limitRows is a boxed Long and may be
		// null.
		return new IClause[] {
			new EqualFilter("customer_uid", this.customerId),
			new EqualFilter("activity_uid",this.activityId),				
			new EqualFilter("questionnaire_uid", this.questionnaireId),
			new NotEqualFilter("activity_uid", this.notActivityId),
			new EqualFilter("completion_state", this.state),
			new EqualFilter("related_entity_type", this.relatedEntityType),
			new EqualFilter("related_entity_id", this.relatedEntityId),
			new EqualFilter("related_sku_id", this.relatedSkuId),
			areaId == null ? null : new SubQueryFilter<>(
					"activity_uid",
					SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(),
					"id", new IClause[] { new EqualFilter("area_id", this.areaId) }),
			this.sorting,
			new LimitRows(this.limitRows)
		};
	}


	public static SortingClause getDefaultSorting() {
		return getSortingByCompletitionDateDesc();
	}

	/**
	 * Returns a new descending clause on completion_date on each call.
	 */
	public static SortingClause getSortingByCompletitionDateDesc() {
		return new SortingClause("completion_date", SortingDirection.DESC);
	}

}
