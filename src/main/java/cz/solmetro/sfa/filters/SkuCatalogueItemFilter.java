/*
 * Builds the query clauses for SKU catalogue items. Base clauses come first, then matches on sku,
 * catalogue, unit, listing flag and exact validity bounds, and an open-ended validity window.
 * Catalogue choice can come from one id, a list, or a full nested SkuCatalogueFilter, and a
 * caller-supplied sort comes last.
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
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuCatalogue;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SkuCatalogueItemFilter extends DaoFilterBase implements Serializable
{
	public EntityState state;
	public UUID skuUid;
	public SfaDate validForDate;
	public SfaDate validTo;
	public SfaDate validFrom;
	public UUID skuCatalogueUid;
	public UUID  unitUid;
	public Boolean isListed;
	public List<UUID> skuCatalogueUids;
	public SkuCatalogueFilter skuCatalogueFilter;
	public SortingClause sorting;

	@Override
	public IClause[] getFilter()
	{
		// validFrom and validTo must equal their columns exactly, while validForDate checks the
		// range and treats a null bound as open. sku_catalogue_id can be limited three ways at
		// once: by skuCatalogueUid, by skuCatalogueUids, and by skuCatalogueFilter. For
		// skuCatalogueFilter, its whole clause array, including its own sorting and scope clauses,
		// becomes a subquery over the SkuCatalogue DAO linking sku_catalogue_id to id.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("sku_id", skuUid),
			new EqualFilter("sku_catalogue_id", skuCatalogueUid),
			new EqualFilter("unit_id", unitUid),
			new EqualFilter("is_listed", isListed),
			new EqualFilter("valid_from", validFrom),
			new EqualFilter("valid_to", validTo),
			validForDate == null ? null : new OrFilter(new LessThanOrEqualFilter("valid_from", validForDate), new IsNullFilter("valid_from")),
			validForDate == null ? null : new OrFilter(new GreaterThanOrEqualFilter("valid_to", validForDate), new IsNullFilter("valid_to")),
			new EqualFilter("state", state),
			new InFilter("sku_catalogue_id", skuCatalogueUids),
			skuCatalogueFilter != null ? new SubQueryFilter<>("tblSkuCatalogueItem", "sku_catalogue_id",
					SfaApp.getInstance().getDao(SkuCatalogue.class).getDbDao(),"id", skuCatalogueFilter.getFilter()) : null,
			sorting
		};
	}

	/**
	 * Position ascending, meant for the sorting field.
	 */
	public static SortingClause getSortingByPosition()
	{
		return new SortingClause("position", SortingDirection.ASC);
	}
}
