/*
 * Holds one read-only row of a SKU catalogue item for list display, built by CursorConverter from
 * a cursor whose columns come from ItemClauseProvider. The provider's clauses select items of one
 * catalogue in the active state whose validity range contains today, joined to the SKU and its
 * units, and sort them by position and then by SKU name. The converter finds each value by the
 * column alias the provider assigns, so the aliases in both classes must stay identical.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawJoinClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;

import java.util.UUID;

public class SkuCatalogueItemListItem {
	private final UUID skuCatalogueItemId;
	private final String skuName;
	private final String skuCode;
	private final String skuBasicUnitName;
	/**
	 * Unit name of the catalogue item itself, as opposed to the SKU's basic unit; it is an empty
	 * string rather than null when the item has no unit.
	 */
	private final String unitName;
	private final String customNumber;
	/**
	 * Null when reading the decimal from the cursor failed with an SfaException, so callers must
	 * handle null price and discount.
	 */
	private final SfaDecimal pricePerUnit;
	private final SfaDecimal discountRate;;
	private final int position;
	private final boolean isListed;
	/**
	 * A null bound means the item has no start or end date; the query also treats such rows as
	 * valid.
	 */
	private final SfaDate from;
	private final SfaDate to;

	/**
	 * Private, so instances come only from CursorConverter in this file.
	 */
	private SkuCatalogueItemListItem(UUID skuCatalogueItemId, String skuName, String skuCode, String skuBasicUnitName, String unitName, String customNumber, SfaDecimal pricePerUnit,
			SfaDecimal discountRate, int position, boolean isListed, SfaDate from, SfaDate to) {
		super();
		this.skuCatalogueItemId = skuCatalogueItemId;
		this.skuName = skuName;
		this.skuCode = skuCode;
		this.skuBasicUnitName = skuBasicUnitName;
		this.unitName = unitName;
		this.customNumber = customNumber;
		this.pricePerUnit = pricePerUnit;
		this.discountRate = discountRate;
		this.position = position;
		this.isListed = isListed;
		this.from = from;
		this.to = to;
	}

	public UUID getSkuCatalogueItemId() {
		return skuCatalogueItemId;
	}

	public String getSkuName() {
		return skuName;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public String getSkuBasicUnitName() {
		return skuBasicUnitName;
	}
	
	public String getUnitName() {
		return unitName;
	}

	public String getCustomNumber() {
		return customNumber;
	}

	public SfaDecimal getPricePerUnit() {
		return pricePerUnit;
	}

	public SfaDecimal getDiscountRate() {
		return discountRate;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * True only when the stored integer was exactly 1.
	 */
	public boolean getIsListed() {
		return isListed;
	}

	public SfaDate getFrom() {
		return from;
	}

	public SfaDate getTo() {
		return to;
	}

	/**
	 * Looks up columns by alias, so any column renamed in ItemClauseProvider must be renamed here
	 * too, or getColumnIndex returns -1 for it.
	 */
	public static class CursorConverter implements ICursorConvertor<SkuCatalogueItemListItem> {
		@Override
		public SkuCatalogueItemListItem convert(Cursor cursor) {
			// UUID.fromString throws if the id column holds null or text that is not a UUID, which
			// aborts the whole row.
			UUID skuCatalogueItemId = UUID.fromString(cursor.getString(cursor.getColumnIndex("SkuCatalogueItemId")));
			String skuName = cursor.getString(cursor.getColumnIndex("SkuName"));
			String skuCode = cursor.getString(cursor.getColumnIndex("SkuCode"));
			String skuBasicUnitName = cursor.getString(cursor.getColumnIndex("BasicUnitName"));
			String customNumber = cursor.getString(cursor.getColumnIndex("CustomNumber"));
			// ItemUnitName comes from a LEFT join, so it is null for items without unit_id; that
			// case becomes "".
			String unitName = cursor.isNull(cursor.getColumnIndex("ItemUnitName")) ? "" : cursor.getString(cursor.getColumnIndex("ItemUnitName"));
			SfaDecimal pricePerUnit = null;
			// An SfaException is swallowed here, leaving pricePerUnit null instead of failing the
			// row.
			try {
				pricePerUnit = CursorUtils.getSfaDecimal(cursor, cursor.getColumnIndex("PricePerUnit"), true);
			} catch (SfaException e) {
				// value stays null
			}
			SfaDecimal discountRate = null;
			try {
				// Same handling as the price: a failed read leaves discountRate null.
				discountRate = CursorUtils.getSfaDecimal(cursor, cursor.getColumnIndex("DiscountRate"), true);
			} catch (SfaException e) {
				// value stays null
			}
			int position = cursor.getInt(cursor.getColumnIndex("Position"));
			// IsListed is stored as an integer flag, so 0, 2 or any other value than 1 all yield
			// false.
			boolean isListed = cursor.getInt(cursor.getColumnIndex("IsListed")) == 1;

			// Dates are stored as long values and wrapped in SfaDate; a SQL NULL stays a null
			// reference instead of becoming 0.
			SfaDate from = cursor.isNull(cursor.getColumnIndex("ValidFrom")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("ValidFrom")));
			SfaDate to = cursor.isNull(cursor.getColumnIndex("ValidTo")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("ValidTo")));

			return new SkuCatalogueItemListItem(skuCatalogueItemId, skuName, skuCode, skuBasicUnitName, unitName, customNumber, pricePerUnit, discountRate, position, isListed, from, to);
		}
	}

	public static class ItemClauseProvider {
		/**
		 * The argument is the catalogue id, compared with sku_catalogue_id, not a general filter
		 * object.
		 */
		public IClause[] getSelectClauses(UUID filter) {
			// Taken once so the valid_from and valid_to checks compare against the same day; for
			// an item with valid_from null and valid_to yesterday, the first OrFilter passes and
			// the second rejects it.
			SfaDate today = SfaDate.getToday();

			// @formatter:off
			IClause[] result = new IClause[] { 
					new FromClause("tblSkuCatalogueItem"),
					new JoinClause("tblSku", "id", "tblSkuCatalogueItem", "sku_id"),
					new RawJoinClause("tblSkuPackageUnit SKU_UNIT ON SKU_UNIT.id = tblSku.basic_unit_id"),
					new RawJoinClause(JoinOperator.LEFT, "tblSkuPackageUnit ITEM_UNIT ON ITEM_UNIT.id = tblSkuCatalogueItem.unit_id"),
					new EqualFilter("tblSkuCatalogueItem", "sku_catalogue_id", filter), 
					new EqualFilter("tblSkuCatalogueItem", "state", EntityState.Active.getValue()),
					new OrFilter(
							new LessThanOrEqualFilter("valid_from", today),
							new IsNullFilter("valid_from")
							),
					new OrFilter(
							new GreaterThanOrEqualFilter("valid_to", today),
							new IsNullFilter("valid_to")
							),
					new OrFilter(), 
					new SortingClause(new SortingDefinition("tblSkuCatalogueItem", "position"), new SortingDefinition("tblSku", "name", true)),
					// select
					new ColumnClause("tblSkuCatalogueItem", "id", "SkuCatalogueItemId"),
					new ColumnClause("tblSku", "name", "SkuName"),
					new ColumnClause("tblSku", "code", "SkuCode"),
					new ColumnClause("SKU_UNIT", "name", "BasicUnitName"),
					new ColumnClause("tblSkuCatalogueItem", "custom_number", "CustomNumber"),
					new ColumnClause("ITEM_UNIT", "name", "ItemUnitName"),
					new ColumnClause("tblSkuCatalogueItem", "price_per_basic_unit", "PricePerUnit"),
					new ColumnClause("tblSkuCatalogueItem", "discount_rate", "DiscountRate"),
					new ColumnClause("tblSkuCatalogueItem", "position", "Position"),
					new ColumnClause("tblSkuCatalogueItem", "is_listed", "IsListed"),
					new ColumnClause("tblSkuCatalogueItem", "valid_from", "ValidFrom"),
					new ColumnClause("tblSkuCatalogueItem", "valid_to", "ValidTo"),
			};
			// @formatter:on

			return result;
		}
	}
}
