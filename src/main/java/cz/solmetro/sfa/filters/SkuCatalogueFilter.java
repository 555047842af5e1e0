/*
 * Builds the query clauses for SKU catalogues. Base clauses from DaoFilterBase come first, then
 * matches on state and type or a list of types, an optional validity-date window, and a
 * customer-scope clause. An optional distributor restriction is written as raw SQL, and a
 * caller-supplied sort comes last. The static helpers return ready sorts for the sorting field.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueType;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SkuCatalogueFilter extends DaoFilterBase implements Serializable
{
	public EntityState state;
	public SkuCatalogueType type;
	public List<SkuCatalogueType> types;
	public SfaDate validForDate;
	public UUID customerIdInScope;
	public SortingClause sorting;
	public UUID distributorId;

	@Override
	public IClause[] getFilter()
	{
		// With validForDate set, a row passes if valid_from is null or not after the date, and
		// valid_to is null or not before it. A row valid from day 5 to day 8 passes for day 6 and
		// fails for day 9. Each call also loads the Customer for customerIdInScope through the app
		// DAO. It passes that customer to CustomerScopeDefinitionFilterClause on id, with the
		// server type of SkuCatalogue.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("type", type),
			validForDate == null ? null : new OrFilter(new LessThanOrEqualFilter("valid_from", validForDate), new IsNullFilter("valid_from")),
			validForDate == null ? null : new OrFilter(new GreaterThanOrEqualFilter("valid_to", validForDate), new IsNullFilter("valid_to")),
			new CustomerScopeDefinitionFilterClause("id", getServerType(SkuCatalogue.class), SfaApp.getInstance().getDao(Customer.class).load(this.customerIdInScope)),
			new InFilter("type", types),
            new RawFilter(getDistributorCriteria()),
			sorting
		};
	}

    /**
     * Returns null when no distributor is set. Otherwise it builds an SQL condition that keeps
     * catalogue ids joined through tblSkuCatalogueCustomerDistributor on sku_catalogue_id whose
     * customer_distributor_id equals the distributor id, inserted directly as a quoted string.
     */
    private String getDistributorCriteria()
    {
        if (distributorId == null)
            return null;
        return "(tblSkuCatalogue.id IN " +
                "(SELECT [tblSkuCatalogue].[id]" +
                " FROM [tblSkuCatalogue] " +
                " INNER JOIN [tblSkuCatalogueCustomerDistributor]" +
                " ON [tblSkuCatalogueCustomerDistributor].[sku_catalogue_id] = [tblSkuCatalogue].[id]" +
                " WHERE [tblSkuCatalogueCustomerDistributor].[customer_distributor_id] = '" + this.distributorId.toString() + "')" +
                ")";
    }

    public static SortingClause getSortByName()
	{
		return new SortingClause("name", SortingDirection.ASC);
	}

	/**
	 * Sorts by priority and then id. The direction is whatever the two-column SortingClause
	 * constructor applies.
	 */
	public static SortingClause getSortingByPriority()
	{
		return new SortingClause("priority", "id");
	}
}
