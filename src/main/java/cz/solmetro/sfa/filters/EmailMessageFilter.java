/*
 * Filters email messages by activity, customer and message state on top of the base filter's
 * clauses, newest created_datetime first unless sorting is replaced. The class implements
 * Serializable with a fixed serialVersionUID, so instances can be passed in serialised form.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.sfa.entities.base.EmailMessageBase;

import java.io.Serializable;
import java.util.UUID;

public class EmailMessageFilter extends DaoFilterBase implements Serializable
{
    private static final long serialVersionUID = -1835448320296386714L;

    public SortingClause sorting = getDefaultSorting();

    public UUID activityId;
    public UUID customerId;
    /**
     * Typed as EmailMessageBase's own nested state enum, not the general EntityState used by most
     * of the other filters.
     */
    public EmailMessageBase.EmailMessageState state;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new ClauseCollection(super.getFilter()),
            new EqualFilter("activity_id", this.activityId),
            new EqualFilter("customer_id", this.customerId),
            new EqualFilter("state", this.state),
            this.sorting };
    }

    public static SortingClause getDefaultSorting()
    {
        return EmailMessageFilter.getSortByCratedDateDesc();
    }

    /**
     * Descending on created_datetime; getDefaultSorting only delegates here.
     */
    public static SortingClause getSortByCratedDateDesc()
    {
        return new SortingClause("created_datetime", SortingDirection.DESC);
    }

}
