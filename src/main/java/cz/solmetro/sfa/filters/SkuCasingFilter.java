/*
 * Extends the shared code-table filter with sku and casing id matches. The base clauses come from
 * super.getFilter, wrapped in a ClauseCollection as the first element, and the two equality
 * clauses follow.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.filters.CodeTableBaseFilter;

import java.util.UUID;

public class SkuCasingFilter extends CodeTableBaseFilter
{
	public UUID casingId;
	public UUID skuId;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("sku_id", skuId),
			new EqualFilter("casing_id", casingId)
		};
	}
}
