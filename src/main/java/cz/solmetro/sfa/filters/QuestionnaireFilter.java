/*
 * Turns its public fields into query clauses for questionnaires: equality on code, state, id and
 * type, membership in a list of ids, validity on a given date, and a customer scope condition.
 * Each time getFilter runs it builds and adds every one of these clauses, whatever its field
 * holds.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionnaireType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QuestionnaireFilter implements IDaoFilter {
    public String code;
    public EntityState state;

    public UUID uid;
    public List<UUID> uids;
    public SfaDate date;

    public UUID customerIdInScope;
    public QuestionnaireType type;

    @Override
    public IClause[] getFilter() {
        List<IClause> clauses = new ArrayList<>();

        clauses.add(new EqualFilter("code", code));
        clauses.add(new EqualFilter("state", state));
        clauses.add(new EqualFilter("id", uid));
        clauses.add(new InFilter("id", uids));

        // Both bounds use the same date, so a questionnaire matches when valid_from <= date <=
        // valid_to, with both ends inclusive.
        clauses.add(new LessThanOrEqualFilter("valid_from", date));
        clauses.add(new GreaterThanOrEqualFilter("valid_to", date));
        // The customer is loaded through the DAO on every getFilter call, so the scope clause
        // receives the loaded customer entity rather than customerIdInScope itself.
        clauses.add(new CustomerScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(Questionnaire.class), SfaApp.getInstance().getDao(Customer.class).load(customerIdInScope)));

        clauses.add(new EqualFilter("type", type));

        return clauses.toArray(new IClause[0]);
    }
}
