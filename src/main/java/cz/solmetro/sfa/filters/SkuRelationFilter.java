/*
 * Builds query clauses for relations between two SKUs by combining the base filter clauses with
 * equality on the SKU, the related SKU and the state, plus a sort by position.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuRelationFilter extends DaoFilterBase {

	public UUID forSkuId;
	public UUID relatedSkuId;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();
	/**
	 * Unlike the static defaults in the other filters, this is an instance method. It still works
	 * as the field initializer because initializers run inside the constructor after the
	 * superclass is set up.
	 */
	public SortingClause getDefaultSorting() {
		return new LocalizedColumnSorting("position",
				SortingDirection.ASC);
	}
	
    @Override
	public IClause[] getFilter() {
		return new IClause[] {
            new ClauseCollection(super.getFilter()),
			new EqualFilter("for_sku_id", forSkuId),
			new EqualFilter("related_sku_id", relatedSkuId),
            new EqualFilter("state", state),
            sorting
		};
	}
}
