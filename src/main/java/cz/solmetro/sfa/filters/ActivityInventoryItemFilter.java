/*
 * Turns search criteria for activity inventory items into query clauses layered on the base DAO
 * filter. Item columns are matched directly, and stock presence is read from store_amount. Each
 * SKU attribute (name, code, type, category, brand, state) adds its own subquery from sku_id
 * against the Sku table's id column. isEmpty reports whether the SKU and stock criteria are all
 * unset.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;

import java.io.Serializable;
import java.util.UUID;

public class ActivityInventoryItemFilter extends DaoFilterBase implements Serializable {

	private static final long serialVersionUID = -8469876683653847980L;

	public UUID uid;
	public UUID activityInventoryId;
	public UUID skuStoreItemId;
	public UUID skuId;
	public EntityState state;
	public String skuName;
	public String skuCode;
	public UUID skuTypeUid;
	public UUID skuCategoryUid;
	public UUID skuBrandUid;
	public EntityState skuState;
	/**
	 * Tri-state: null ignores stock, true keeps store_amount above 0, false keeps exactly 0.
	 */
	public Boolean onStock;
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		// A set skuName matches either name or short_name with LIKE; with skuName and skuCode both
		// set, two separate Sku subqueries are emitted rather than one combined one.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("id", this.uid),
			new EqualFilter("activity_inventory_id", this.activityInventoryId),
			new EqualFilter("sku_store_item_id", this.skuStoreItemId),
			new EqualFilter("sku_id", this.skuId),
			new EqualFilter("state", this.state),
			this.onStock == null ? null : this.onStock ? new GreaterThanFilter("store_amount", 0) : new EqualFilter("store_amount", 0),
			this.skuName == null ? null : new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
							new OrFilter(
									new LikeFilter("name", this.skuName),
									new LikeFilter("short_name", this.skuName)) }),
			this.skuCode == null ? null : new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
					new LikeFilter("code", this.skuCode) }),
			this.skuTypeUid == null ? null : new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
					new EqualFilter("type_id", this.skuTypeUid) }),
			this.skuCategoryUid == null ? null : new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
					new EqualFilter("category_id", this.skuCategoryUid) }),
			this.skuBrandUid == null ? null : new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
					new EqualFilter("brand_id", this.skuBrandUid) }),
			this.skuState != null ? new SubQueryFilter<>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", new FilterClause[] {
								new EqualFilter("state", this.skuState) }) : null,
			this.sorting
		};
	}

	/**
	 * Leaves out activityInventoryId, skuStoreItemId, state and sorting, so a filter scoped to one
	 * inventory with no SKU criteria still counts as empty.
	 */
	public boolean isEmpty() {
		return this.uid == null &&
				this.skuId == null &&
				this.skuName == null &&
				this.skuCode == null &&
				this.skuTypeUid == null &&
				this.skuCategoryUid == null &&
				this.skuBrandUid == null &&
				this.skuState == null &&
				this.onStock == null;
	}

	/**
	 * Private instance method used only by the field initializer; it returns null, so no sorting
	 * is set by default.
	 */
	private SortingClause getDefaultSorting() { return null; }

}
