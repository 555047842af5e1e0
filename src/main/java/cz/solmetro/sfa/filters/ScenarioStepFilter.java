/*
 * Builds clauses that select scenario steps by scenario, step definition and state, ordered by
 * position ascending by default. getFilter wraps the base class clauses into one ClauseCollection
 * and places it first. It then adds one equality per field and puts the sorting clause last.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.UUID;

public class ScenarioStepFilter extends DaoFilterBase implements Serializable {

    private static final long serialVersionUID = 1839205572634088412L;

    public UUID ScenarioId;
    public UUID StepDefinitionId;
    public EntityState State;

    public SortingClause sorting = ScenarioStepFilter.getDefaultSorting();

    @Override
    public IClause[] getFilter() {
        return new IClause[] {
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", this.State),
                new EqualFilter("step_definition_id", this.StepDefinitionId),
                new EqualFilter("scenario_id", this.ScenarioId),
                sorting
        };
    }

    /**
     * The default ordering delegates to position sorting, so changing getSortByPosition also
     * changes the default.
     */
    public static SortingClause getDefaultSorting() {
        return getSortByPosition();
    }

    public static SortingClause getSortByPosition() {
        return new SortingClause("position", SortingDirection.ASC) ;
    }

}
