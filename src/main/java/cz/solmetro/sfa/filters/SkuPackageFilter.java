/*
 * Builds query clauses for SKU packages. The base filter's clauses come first, wrapped in one
 * ClauseCollection, followed by EAN, unit, SKU and state matches and then the sort. Callers set
 * fields and call getFilter.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuPackageFilter extends DaoFilterBase {

    public String ean;

    /**
     * Pattern form of ean, passed to LikeFilter; it can be set together with the exact ean, in
     * which case both clauses apply.
     */
    public String eanLike;

    public UUID unitUid;

    /**
     * Excludes one unit id on the same unit_id column that unitUid matches.
     */
    public UUID notUnitUid;

    public UUID subUnitUid;

    public UUID skuUid;

    public EntityState state;

    public SortingClause sorting = getDefaultSorting();

    public static SortingClause getDefaultSorting() {
        // Sorts on basic_unit_count through a plain SortingDefinition, with no localized column.
        return new SortingClause(new SortingDefinition("basic_unit_count"));
    }

    @Override
	public IClause[] getFilter() {
		return new IClause[] {
            new ClauseCollection(super.getFilter()),
            new EqualFilter("ean", ean),
            new LikeFilter("ean", eanLike),
            new EqualFilter("state", state),
            new EqualFilter("unit_id", unitUid),
            new EqualFilter("sub_unit_id", subUnitUid),
            new EqualFilter("sku_id", skuUid),
            new NotEqualFilter("unit_id", notUnitUid),
            sorting
		};
	}
}
