/*
 * Builds equality clauses that select question results by entity state and activity questionnaire.
 * As a plain IDaoFilter, it returns only these two clauses, with no base filter clauses or
 * sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class QuestionResultFilter implements IDaoFilter {

    public EntityState state;
    public UUID activityQuestionnaireUid;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new EqualFilter("state", state), //
                new EqualFilter("activity_questionnaire_uid", activityQuestionnaireUid) //
        };
    }

}
