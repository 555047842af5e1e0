/*
 * Selects activity SKU rows by activity, SKU, shelf state, presence and store check. It narrows
 * them further through subqueries on other entities' tables: sale status, membership in a
 * currently valid catalogue, entity tags, the original shelf state, and SKU price per basic unit.
 * An optional subquery becomes a null array entry when its field is null. When
 * basicUnitPriceRangeId is set, getFilter loads a price range through the DAO on every call. The
 * sorting mode is taken from preferences at construction.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LimitRows;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuEntityTag;
import cz.solmetro.sfa.entities.SkuOptimization;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Filter activity sku records. Example: SKU present for current activity
 */
public class ActivitySkuFilter implements IDaoFilter, Serializable {

	private static final long serialVersionUID = -647734212426306592L;

	public UUID skuUid;
	public UUID activityUid;
	public UUID shelfStateTypeUid;
	public EntityState state;
	public UUID typeUid;
	public UUID parentCategoryUid;
	public UUID categoryUid;
	public UUID levelUid;
	public SkuSortingMode sortingMode;
	public UUID brandUid;
	public UUID parentBrandUid;
	public String code;
	public String name;
	public String nameLike;
	public List<UUID> entityTagIds;
	/**
	 * Drives an IsNullFilter on is_present, separate from isPresent, which compares the column
	 * with a value.
	 */
	public Boolean isPresentNull;
	public Boolean isPresent;
	public Long limitRows;

	/**
	 * Any non-null value, true or false, adds the subquery, and that value is what is_on_sale is
	 * compared with.
	 */
	public Boolean isOnSale;
	public String shortNameLike;
	public UUID activityStoreCheckId;
	public UUID topCatalogueId;
	public Boolean isImportant;

	public Boolean isCheckedCompletely;
	/**
	 * Any non-null value adds the subquery for shelf states that are not present or have a
	 * problem; the Boolean's value itself is not read.
	 */
	public Boolean isOriginalProblemOrNotPresent;
	public List<UUID> typeUids;

	public UUID primaryPhotoUid;
	public UUID catalogueUid;
	public UUID basicUnitUid;
	/**
	 * Id of a stored NumericRange whose min and max values bound price_per_basic_unit.
	 */
	public UUID basicUnitPriceRangeId;
	public Boolean isForTransferOrder;
	public Boolean isForPosIssue;
	public Boolean isForDirectOrder;
	public UUID storeCheckUid;

	public ActivitySkuFilter() {
		// Initialized from preferences; callers may replace it afterwards.
		this.sortingMode = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		// The price bounds stay null unless a range id is given, yet the Sku price subquery at the
		// end of the array is built either way.
		NumericRange range = null;
		SfaDecimal startPrice = null;
		SfaDecimal endPrice = null;
		if (this.basicUnitPriceRangeId != null) {
			// The loaded range is dereferenced directly, so the id must refer to an existing
			// NumericRange.
			range = SfaApp.getInstance().getDao(NumericRange.class).load(this.basicUnitPriceRangeId);
			startPrice = range.getMinValue();
			endPrice = range.getMaxValue();


		}
		// Read once so that the valid_from and valid_to checks compare against the same day.
		SfaDate today = SfaDate.getToday();

		// Each SubQueryFilter pairs a column of this table with a column of another entity's table
		// and clauses on that table. For topCatalogueId, catalogue items count only when active
		// and valid today, and a null valid_from or valid_to counts as open-ended.
		return new IClause[] {
				new EqualFilter("sku_id", skuUid),
				new EqualFilter("activity_id", activityUid),
				new EqualFilter("shelf_state_id", shelfStateTypeUid),
				new EqualFilter("state", state),
				new IsNullFilter("is_present", isPresentNull),
				new EqualFilter("is_present", isPresent),
				new EqualFilter("activity_store_check_id", activityStoreCheckId),
				isOnSale == null ? null : new SubQueryFilter<SkuOptimization>("sku_id", SfaApp.getInstance().getDao(SkuOptimization.class).getDbDao(), "sku_id", new FilterClause[] {
						new EqualFilter("is_on_sale", isOnSale)
				}),
				topCatalogueId == null ? null : new SubQueryFilter<SkuCatalogueItem>("sku_id", SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(), "sku_id",
						new FilterClause[] {
								new EqualFilter("sku_catalogue_id", topCatalogueId),
								new EqualFilter("state", EntityState.Active),
								new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
								new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to"))
						}),
				entityTagIds == null ? null : new SubQueryFilter<SkuEntityTag>("sku_id", SfaApp.getInstance().getDao(SkuEntityTag.class).getDbDao(), "sku_id", new FilterClause[]  {
						new InFilter("tag_id", entityTagIds)
				}),
				isOriginalProblemOrNotPresent == null ? null : new SubQueryFilter<ShelfStateType>("original_shelf_state_id", SfaApp.getInstance().getDao(ShelfStateType.class).getDbDao(), "id", new FilterClause[] {
						new OrFilter(
								new EqualFilter("present", false),
								new EqualFilter("problem", true)
								)
				}),
				new LimitRows(this.limitRows),
				new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
						new GreaterThanOrEqualFilter("price_per_basic_unit", startPrice),
						new LessThanOrEqualFilter("price_per_basic_unit", endPrice)
				})
		};
	}

	/**
	 * Shared with the constructor; reads the store-check SKU sorting preference at the moment of
	 * the call.
	 */
	public static SkuSortingMode getDefaultSorting() {
		return SfaPreferences.getDefaultSkuForStoreCheckSorting();
	}

}
