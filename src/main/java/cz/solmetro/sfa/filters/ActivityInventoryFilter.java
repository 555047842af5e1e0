/*
 * Collects search criteria for activity inventories and turns them into query clauses on top of
 * the base DAO filter. Direct columns get equality or IN clauses, while store name, date range and
 * activity state become subqueries against the SkuStore and ActivitySfa tables. Canceled
 * inventories are excluded unless includeCanceled is set, and isEmpty tells whether the search
 * criteria it checks are still unset.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.SkuStore;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ActivityInventoryFilter extends DaoFilterBase implements Serializable {
	private static final long serialVersionUID = 2686574862730660087L;

	public UUID uid;
	public UUID activityId;
	public UUID skuStoreId;
	public ActivityInventoryState state;
	public boolean includeCanceled = false;
	public UUID inventoryId;
	public List<UUID> inventoryIds;
	public String storeName;
	public Boolean accordance;
	/**
	 * from and to bound the activity's realization_end; to covers the whole of its day.
	 */
	public SfaDate from;
	public SfaDate to;
	public ActivityState activityState;

	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		// Unset optional criteria stay in the array as null slots. The to bound uses addDays(1)
		// with a strict less-than, so a to of day D keeps activities ending any time on D but none
		// from D+1. accordance true keeps rows with discrepancy_items_count equal to "0", false
		// keeps all others.
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("id", this.uid),
				new EqualFilter("activity_id", this.activityId),
				new EqualFilter("sku_store_id", this.skuStoreId),
				new EqualFilter("state", this.state),
				new EqualFilter("inventory_id", this.inventoryId),
				new InFilter("inventory_id", this.inventoryIds),
				includeCanceled ? null : new NotEqualFilter("state", ActivityInventoryState.CANCELED),
				this.storeName == null ? null : new SubQueryFilter<>("sku_store_id", SfaApp.getInstance().getDao(SkuStore.class).getDbDao(), "id", new FilterClause[] {
								new LikeFilter("name", this.storeName) }),
				this.from == null ? null : new SubQueryFilter<>("activity_id", SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(), "id", new FilterClause[] {
									new GreaterThanOrEqualFilter("realization_end", this.from.toDate()) }),
				this.to == null ? null : new SubQueryFilter<>("activity_id", SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(), "id", new FilterClause[] {
										new LessThanFilter("realization_end", this.to.addDays(1).toDate()) }),
				this.accordance == null ? null : this.accordance ? new EqualFilter("discrepancy_items_count", "0")
										: new NotEqualFilter("discrepancy_items_count", "0"),
				this.activityState != null ? new SubQueryFilter<>("activity_id", SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(), "id", new FilterClause[] {
												new EqualFilter("state", this.activityState) }) : null,
				sorting
				};
	}

	/**
	 * Ignores state, inventoryId, inventoryIds and activityState; storeName counts as unset when
	 * null or empty. The sorting check compares against getDefaultSorting, which is null, so any
	 * assigned sort makes the filter non-empty.
	 */
	public boolean isEmpty() {
		return this.uid == null &&
				this.activityId == null &&
				this.skuStoreId == null &&
				TextUtils.isEmpty(this.storeName) &&
				this.from == null &&
				this.to == null &&
				this.accordance == null &&
				!this.includeCanceled &&
				this.sorting == getDefaultSorting();
	}

	public static SortingClause getDefaultSorting() {
		return null;
	}
}
