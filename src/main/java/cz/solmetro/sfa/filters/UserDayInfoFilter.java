/*
 * Builds clauses that select user day records by exact date, by dates strictly before
 * lessThanDateTo, by whether begin and end times are null, and by state. An optional
 * caller-supplied sort is appended last, after the inherited base clauses and the filters.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;

public class UserDayInfoFilter extends DaoFilterBase {

    public SfaDate date;

    /**
     * Tri-state value handed to IsNullFilter for begin_time; isEndTimeNull plays the same role for
     * end_time.
     */
    public Boolean isBeginTimeNull;

    public Boolean isEndTimeNull;

    public EntityState state;

    public SfaDate lessThanDateTo;

    /**
     * Has no default: unless a caller assigns one, for example getSortByDateDesc(), the last
     * element of the clause array is null.
     */
    public SortingClause sorting;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("date", this.date),
                new LessThanFilter("date", this.lessThanDateTo),
                new IsNullFilter("begin_time", this.isBeginTimeNull),
                new IsNullFilter("end_time", this.isEndTimeNull),
                new EqualFilter("state", this.state),
                sorting
        };
    }

    /**
     * Sorts by date descending, so the most recent day record comes first.
     */
    public static SortingClause getSortByDateDesc() {
        return new SortingClause("date", SortingDirection.DESC);
    }
}
