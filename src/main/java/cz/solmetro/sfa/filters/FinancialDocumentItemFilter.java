/*
 * Filters financial document items by SKU, item type, promo action, package unit and state on top
 * of the base filter's clauses, ordered by position by default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class FinancialDocumentItemFilter extends DaoFilterBase
{
    /**
     * The default comes from an overridable instance method called during field initialisation;
     * assign this field to change the order.
     */
    public SortingClause sorting = getDefaultSorting();

    public UUID typeId;
    public UUID skuId;
    public UUID promoActionId;
    public UUID skuPackageUnitId;
    public EntityState state;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
           new ClauseCollection(super.getFilter()),
           new EqualFilter("sku_id", this.skuId),
           new EqualFilter("type_id", this.typeId),
           new EqualFilter("promo_action_id", this.promoActionId),
           new EqualFilter("sku_package_unit_id", this.skuPackageUnitId),
           new EqualFilter("state", this.state),
           this.sorting };
    }

    public SortingClause getDefaultSorting()
    {
        return getSortingByPosition();
    }

    public SortingClause getSortingByPosition()
    {
        // Single-column SortingClause on position, built with the constructor that takes no
        // direction argument.
        return new SortingClause("position");
    }
    
}
