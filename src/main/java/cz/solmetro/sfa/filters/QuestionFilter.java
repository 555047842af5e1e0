/*
 * Builds three equality clauses on questions: entity state, questionnaire and parent question. It
 * implements IDaoFilter directly, so no base filter clauses or sorting are included.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class QuestionFilter implements IDaoFilter {

    public EntityState state;
    public UUID questionnaireUid;
    public UUID parentQuestionUid;

    @Override
    public IClause[] getFilter() {
        return new IClause[] { //
                new EqualFilter("state", state), //
                new EqualFilter("questionnaire_uid", questionnaireUid), //
                new EqualFilter("parent_question_uid", parentQuestionUid) //
        };
    }

}
