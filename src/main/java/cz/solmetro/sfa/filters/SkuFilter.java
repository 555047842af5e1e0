/*
 * Builds the query clauses that select SKU rows from whichever fields a caller sets on one
 * instance. getFilter starts from the base filter's clauses. It then adds one clause per
 * criterion: plain column comparisons, hierarchy-path prefix matches for brands and hierarchy
 * levels, IN-subqueries against catalogue, package, tag, relation and substitution tables, and a
 * hand-built product scope query for store checks. A criterion left null contributes either a null
 * entry or a clause built from null. Some criteria load related entities through SfaApp's DAOs
 * while the clauses are being built, so those DAOs must be reachable when getFilter runs.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.HierarchyWithChildrenFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.ProductScopeDefinition;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuEntityTag;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuRelation;
import cz.solmetro.sfa.entities.SkuSubstitution;
import cz.solmetro.sfa.entities.StoreCheck;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SkuFilter extends DaoFilterBase implements Serializable {

	private static final long serialVersionUID = -6653999081268854409L;

	public UUID				typeUid;
	public List<UUID>		typeUids;
	public UUID				basicUnitUid;
	public UUID				categoryUid;
	/**
	 * When set, getFilter loads this brand and keeps SKUs whose brand's hierarchy path starts with
	 * the loaded path, so this brand and every brand below it qualify. For a loaded path P, the
	 * clause tests hierarchy_path LIKE 'P%' in tblSkuBrand.
	 */
	public UUID				brandUid;
	/**
	 * Matched directly against brand_id with no subtree expansion, unlike brandUid.
	 */
	public List<UUID>		brandUids;
	/**
	 * Uses the same prefix match as brandUid, against tblSkuHierarchyLevel and the SKU's
	 * hierarchy_level_id.
	 */
	public UUID				hierarchyLevelId;
	public UUID				primaryPhotoUid;
	public String			name;
	/**
	 * Goes to a FullTextFilter on name, whereas the name field needs an exact match.
	 */
	public String			nameLike;
	public String			shortNameLike;
	public String			code;
	public Boolean			isForDirectOrder;
	public Boolean			isForTransferOrder;
	public Boolean			isForPosIssue;
	/**
	 * Only whether this is null is checked: any non-null value, even false, adds a clause
	 * requiring is_for_pos_issue or is_for_compensation to be true.
	 */
	public Boolean			isForPosIssueOrCompensation;
	public Boolean			isForCompensation;
	public Boolean			canBeCompensated;
	public UUID				parentId;
	public Boolean			isImportant;
	public EntityState		state;
	public List<UUID>		ids;
	/**
	 * Wrapped as a RawFilter, so its text goes into the query as a condition of its own.
	 */
	public String			raw;
	/**
	 * Keeps SKUs that have an active catalogue item in this catalogue that is valid today, where a
	 * null valid_from or valid_to counts as open-ended. topCatalogueId and distributorCatalogueId
	 * build the same subquery with their own ids, so setting several adds one such clause for
	 * each.
	 */
	public UUID				catalogueId;
	public UUID				distributorCatalogueId;
	/**
	 * Matches either the SKU's own code or the ean of any of its SkuPackage rows, both through
	 * LikeFilter.
	 */
	public String			codeLike;
	/**
	 * Compared with is_on_sale in SkuOptimization rows keyed by sku_id; null adds no clause.
	 */
	public Boolean			isOnSale	= null;
	public UUID				topCatalogueId;
	/**
	 * Resolved through getProductScopeQuery, which writes the include and exclude SQL directly,
	 * whereas inventoryId and presentationFilter go through ProductScopeDefinitionFilterClause.
	 */
	public UUID				storeCheckId;
	/**
	 * Keeps SKUs that appear as substituted_by_sku_id in active substitutions whose for_sku_id is
	 * this id.
	 */
	public UUID				substitutedForSkuId;
	public UUID				inventoryId;
	/**
	 * Keeps SKUs that appear as related_sku_id in active relations whose for_sku_id is this id.
	 */
	public UUID				relatedWithSkuUid;

	/**
	 * Applied as a subquery over catalogue items keyed by sku_id; unlike the other criteria it is
	 * passed to subQuery without a null check.
	 */
	public SkuCatalogueItemFilter skuCatalogueItemFilter;
	public PresentationFilter presentationFilter;

	/**
	 * Keeps SKUs tagged with at least one of these tag ids.
	 */
	public List<UUID>		entityTagIds;
	/**
	 * Loaded as a NumericRange whose min and max values bound price_per_basic_unit inclusively.
	 */
	public UUID				basicUnitPriceRangeId;

	/**
	 * Read from SfaPreferences each time an instance is created; setting it to null leaves the
	 * sorting clause out.
	 */
	public SkuSortingMode	sortingMode	= getDefaultSorting();

	/**
	 * When true, keeps SKUs named directly by sku_id in a product scope definition owned by an
	 * active presentation whose valid_from is on or before today and valid_to on or after today.
	 * Category, brand, group and global scope rows are not followed by this clause.
	 */
	public boolean			onlyInActualPresentation=false;

	@Override
	public IClause[] getFilter()
	{
		// Both stay null unless a price range id is set, in which case the two price bounds below
		// are built from null.
		SfaDecimal minPrice = null;
		SfaDecimal maxPrice = null;

		if (basicUnitPriceRangeId != null)
		{
			// Loaded before the array is built so that its bounds can go into the last price
			// clauses.
			NumericRange numericRange = SfaApp.getInstance().getDao(NumericRange.class)
					.load(basicUnitPriceRangeId);

			minPrice = numericRange.getMinValue();
			maxPrice = numericRange.getMaxValue();
		}

		// Read once so that all three catalogue validity checks compare against the same day.
		SfaDate today = SfaDate.getToday();

		// The base filter's clauses come first, wrapped in a single ClauseCollection. Entries
		// built with a ternary are null when their criterion is unset, and the sorting clause sits
		// among the conditions rather than at the end.
		return new IClause[] { new ClauseCollection(super.getFilter()),
				new EqualFilter("type_id", typeUid),
				new EqualFilter("name", name),
				new FullTextFilter("name", nameLike),
				new FullTextFilter("short_name", shortNameLike),
				new EqualFilter("code", code),
				new EqualFilter("is_for_direct_order", isForDirectOrder),
				new EqualFilter("is_for_transfer_order", isForTransferOrder),
				new EqualFilter("is_important", isImportant),
				new EqualFilter("primary_photo_id", primaryPhotoUid),
				new EqualFilter("state", state),
				new InFilter("type_id", typeUids),
				new EqualFilter("basic_unit_id", basicUnitUid),
				new HierarchyWithChildrenFilter("category_id", "tblSkuCategory", categoryUid),
				brandUid == null ? null
						: new RawFilter(
								"(EXISTS (SELECT 1 FROM tblSkuBrand WHERE hierarchy_path LIKE '"
										+ SfaApp.getInstance().getDao(SkuBrand.class).load(brandUid)
												.getHierarchyPath()
										+ "%' AND brand_id=id))"),
				new InFilter("brand_id", brandUids),
				hierarchyLevelId == null ? null
						: new RawFilter(
								"(EXISTS (SELECT 1 FROM tblSkuHierarchyLevel WHERE hierarchy_path LIKE '"
										+ SfaApp.getInstance().getDao(SkuHierarchyLevel.class)
												.load(hierarchyLevelId).getHierarchyPath()
										+ "%' AND hierarchy_level_id=id))"),
				new EqualFilter("parent_id", parentId),
				new InFilter("id", ids),
				new EqualFilter("is_for_pos_issue", isForPosIssue),
				new EqualFilter("is_for_compensation", isForCompensation),
				isForPosIssueOrCompensation == null ? null
						: new OrFilter(new EqualFilter("is_for_pos_issue", true), new EqualFilter("is_for_compensation", true)),
				new EqualFilter("can_be_compensated", canBeCompensated),
				new RawFilter(raw),
				sortingMode == null ? null : sortingMode.getClause(),
				codeLike == null ? null
						: new OrFilter(
								new SubQueryFilter<>("id",
										SfaApp.getInstance().getDao(SkuPackage.class).getDbDao(),
										"sku_id",
										new LikeFilter("ean", codeLike)),
								new LikeFilter("code", codeLike)),
				isOnSale == null ? null
						: new SubQueryFilter<>("id",
								SfaApp.getInstance().getDao(SkuOptimization.class).getDbDao(),
								"sku_id",
								new EqualFilter("is_on_sale", isOnSale)),
				catalogueId == null ? null
						: new SubQueryFilter<>("id",
								SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
								"sku_id",
								new EqualFilter("sku_catalogue_id", catalogueId),
								new EqualFilter("state", EntityState.Active),
								new OrFilter(
										new LessThanOrEqualFilter("valid_from", today),
										new IsNullFilter("valid_from")),
								new OrFilter(
										new GreaterThanOrEqualFilter("valid_to", today),
										new IsNullFilter("valid_to"))),
				topCatalogueId == null ? null
						: new SubQueryFilter<>("id",
								SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
								"sku_id",
								new EqualFilter("sku_catalogue_id", topCatalogueId),
								new EqualFilter("state", EntityState.Active),
								new OrFilter(
										new LessThanOrEqualFilter("valid_from", today),
										new IsNullFilter("valid_from")),
								new OrFilter(
										new GreaterThanOrEqualFilter("valid_to", today),
										new IsNullFilter("valid_to"))),
				distributorCatalogueId == null ? null
						: new SubQueryFilter<>("id",
								SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
								"sku_id",
								new EqualFilter("sku_catalogue_id", distributorCatalogueId),
								new EqualFilter("state", EntityState.Active),
								new OrFilter(
										new LessThanOrEqualFilter("valid_from", today),
										new IsNullFilter("valid_from")),
								new OrFilter(
										new GreaterThanOrEqualFilter("valid_to", today),
										new IsNullFilter("valid_to"))),
				entityTagIds == null ? null
						: new SubQueryFilter<>("id",
								SfaApp.getInstance().getDao(SkuEntityTag.class).getDbDao(),
								"sku_id",
								new InFilter("tag_id", entityTagIds)),
								
				 !onlyInActualPresentation ? null :
				 new SubQueryFilter<>("id",
				 SfaApp.getInstance().getDao(ProductScopeDefinition.class).getDbDao(),
				 "sku_id",
				 new EqualFilter("owner_type", getServerType(Presentation.class)),
				 new SubQueryFilter<Presentation>("owner_id",
				 SfaApp.getInstance().getDao(Presentation.class).getDbDao(), 
				 "id", 
				 new EqualFilter("state", EntityState.Active),
				 new GreaterThanOrEqualFilter("valid_to", SfaDate.getToday()),
				 new LessThanOrEqualFilter("valid_from", SfaDate.getToday()) )
				), 
								
				presentationFilter == null ? null
						: new ProductScopeDefinitionFilterClause(getServerType(Presentation.class),
								subQuery("owner_id", SfaApp.getInstance().getDao(Presentation.class).getDbDao(), "id", presentationFilter)),

				storeCheckId == null ? null : new RawFilter(getProductScopeQuery("id", getServerType(StoreCheck.class), storeCheckId)),
				inventoryId == null ? null
						: new ProductScopeDefinitionFilterClause(SfaApp.getInstance().getServerType(Inventory.class),
								new EqualFilter("owner_id", inventoryId)),
				relatedWithSkuUid == null ? null
						: new SubQueryFilter<SkuRelation>("id",
								SfaApp.getInstance().getDao(SkuRelation.class).getDbDao(),
								"related_sku_id",
								new EqualFilter("for_sku_id", relatedWithSkuUid),
								new EqualFilter("state", EntityState.Active)),
				substitutedForSkuId == null ? null
						: new SubQueryFilter<SkuSubstitution>("id",
								SfaApp.getInstance().getDao(SkuSubstitution.class).getDbDao(),
								"substituted_by_sku_id",
								new EqualFilter("for_sku_id", substitutedForSkuId),
								new EqualFilter("state", EntityState.Active)),
				new GreaterThanOrEqualFilter("price_per_basic_unit", minPrice),
				new LessThanOrEqualFilter("price_per_basic_unit", maxPrice),
				subQuery("id", SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(), "sku_id", skuCatalogueItemFilter)
		};
	}

	/**
	 * Reads the default SKU sort from SfaPreferences; the same call initialises sortingMode.
	 */
	public static SkuSortingMode getDefaultSorting()
	{
		return SfaPreferences.getDefaultSkuSorting();
	}

	// Skus included by the owner's product scope definitions (global, sku, category, brand, group) and not excluded by them
	private String getProductScopeQuery(String queryFieldName, String serverType, UUID ownerId)
	{
		// Added to both global branches, so a global definition row selects every SKU through the
		// cross join.
		String is_global_field = " AND is_global = 1";

		// Each side unions five sources for this owner: the global cross join, explicit sku_id
		// values, SKUs whose category path starts with a listed category's hierarchy_path, the
		// same for brands, and computed group members. Exclusion overrides inclusion: if an owner
		// includes brand B and excludes SKU S of brand B, S appears in both sets and NOT IN drops
		// it. Duplicates produced by UNION ALL do not change the IN test.
		return " (" + queryFieldName + " IN ( "
				+ "SELECT tblSku.id FROM tblProductScopeDefinition CROSS JOIN tblSku WHERE owner_type = '" + serverType + "' AND excluding = 0 AND owner_id = '"
				+ ownerId.toString() + "'" + is_global_field + " "
				+ " UNION ALL "
				+ " SELECT tblProductScopeDefinition.sku_id FROM tblProductScopeDefinition WHERE owner_type = '" + serverType + "' AND excluding = 0 AND owner_id = '"
				+ ownerId.toString() + "'" + "  AND sku_id IS NOT NULL"
				+ " UNION ALL "
				+ "SELECT tblSku.id FROM tblSku WHERE "
				+ " tblSku.category_id IN (SELECT HT1.id FROM (SELECT HT2.hierarchy_path ||'%' AS Pattern FROM tblSkuCategory HT2 WHERE HT2.id IN (SELECT tblProductScopeDefinition.category_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "'" + " AND excluding = 0 AND owner_id = '" + ownerId.toString()
				+ "'" + " AND category_id IS NOT NULL)) t JOIN tblSkuCategory HT1 WHERE HT1.hierarchy_path LIKE t.Pattern)"
				+ " UNION ALL "
				+ "SELECT tblSku.id FROM tblSku WHERE "
				+ " tblSku.brand_id IN (SELECT HT1.id FROM (SELECT HT2.hierarchy_path ||'%' AS Pattern FROM tblSkuBrand HT2 WHERE HT2.id IN (SELECT tblProductScopeDefinition.brand_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "' AND excluding = 0 AND owner_id = '" + ownerId.toString()
				+ "'" + " AND brand_id IS NOT NULL)) t JOIN tblSkuBrand HT1 WHERE HT1.hierarchy_path LIKE t.Pattern)"
				+ " UNION ALL"
				+ " SELECT member_id FROM tblComputedGroupMember WHERE group_id IN (SELECT tblProductScopeDefinition.group_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "'" + " AND excluding = 0 AND owner_id = '" + ownerId.toString()
				+ "'" + "  AND group_id IS NOT NULL))"
				+ " AND "
				+ queryFieldName + " NOT IN ( "
				+ "SELECT tblSku.id FROM tblProductScopeDefinition CROSS JOIN tblSku WHERE owner_type = '" + serverType + "' AND excluding = 1 AND owner_id = '"
				+ ownerId.toString() + "'" + is_global_field + " "
				+ " UNION ALL "
				+ " SELECT tblProductScopeDefinition.sku_id FROM tblProductScopeDefinition WHERE owner_type = '" + serverType + "' AND excluding = 1 AND owner_id = '"
				+ ownerId.toString() + "'" + "  AND sku_id IS NOT NULL"
				+ " UNION ALL "
				+ "SELECT tblSku.id FROM tblSku WHERE "
				+ " tblSku.category_id IN (SELECT HT1.id FROM (SELECT HT2.hierarchy_path ||'%' AS Pattern FROM tblSkuCategory HT2 WHERE HT2.id IN (SELECT tblProductScopeDefinition.category_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "'" + " AND excluding = 1 AND owner_id = '" + ownerId.toString()
				+ "'" + " AND category_id IS NOT NULL)) t JOIN tblSkuCategory HT1 WHERE HT1.hierarchy_path LIKE t.Pattern)"
				+ " UNION ALL "
				+ "SELECT tblSku.id FROM tblSku WHERE "
				+ " tblSku.brand_id IN (SELECT HT1.id FROM (SELECT HT2.hierarchy_path ||'%' AS Pattern FROM tblSkuBrand HT2 WHERE HT2.id IN (SELECT tblProductScopeDefinition.brand_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "' AND excluding = 1 AND owner_id = '" + ownerId.toString()
				+ "'" + " AND brand_id IS NOT NULL)) t JOIN tblSkuBrand HT1 WHERE HT1.hierarchy_path LIKE t.Pattern)"
				+ " UNION ALL"
				+ " SELECT member_id FROM tblComputedGroupMember WHERE group_id IN (SELECT tblProductScopeDefinition.group_id FROM tblProductScopeDefinition WHERE owner_type = '"
				+ serverType + "'" + " AND excluding = 1 AND owner_id = '" + ownerId.toString()
				+ "'" + "  AND group_id IS NOT NULL)))";

	}
}
