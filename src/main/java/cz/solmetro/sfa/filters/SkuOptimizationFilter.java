/*
 * Matches optimization records by SKU id and on-sale start date, each through a plain equality
 * clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public class SkuOptimizationFilter implements IDaoFilter {
	
	public UUID skuUid;
	public SfaDate isOnSaleStartDate;
	
    @Override
	public IClause[] getFilter() {
		// The SfaDate is passed to EqualFilter as it is, without the toDate conversion used by the
		// movement date ranges.
		return new IClause[] {
			new EqualFilter("sku_id", skuUid),
			new EqualFilter("is_on_sale_start_date", isOnSaleStartDate)
		};
	}
}
