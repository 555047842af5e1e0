/*
 * Holds one row of the SKU list, with category, category colour, brand, price and primary photo
 * id. ClauseProvider selects eight columns from tblSku, LEFT-joined to category and brand, and
 * appends the SkuFilter's clauses for tblSku. CursorConvertor reads those columns by position 0 to
 * 7, so column order in the provider and indices in the convertor must change together.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.UUID;

public class SkuListItem {

	private final UUID id;
	private final String name;
	private final String code;
	private final String category;

	/**
	 * Colour as an int produced by CursorColor from the category's color column.
	 */
	private final int categoryColor;
	private final String brand;
	private final SfaDecimal price;
	private final UUID blobId;

	public SkuListItem(UUID id, String name, String code, String category, int color, String brand, SfaDecimal price, UUID blobId) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.category = category;
		this.categoryColor = color;
		this.brand = brand;
		this.price = price;
		this.blobId = blobId;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}

	public int getCategoryColor() {
		return categoryColor;
	}

	public String getBrand() {
		return brand;
	}

	public SfaDecimal getPrice() {
		return price;
	}

	public UUID getBlobId() {
		return blobId;
	}

	/**
	 * Reads by column index, not by name, relying on the select order in ClauseProvider.
	 */
	public static class CursorConvertor implements ICursorConvertor<SkuListItem> {
		@Override
		public SkuListItem convert(Cursor cursor) {
			try {
				// @formatter:off
			// select
			UUID id = UUID.fromString(cursor.getString(0));
			String name = cursor.getString(1);
			String code = cursor.getString(2);
			// Category and brand come from LEFT joins, so a SKU without one gets "" instead of
			// null.
			String category = cursor.isNull(3) ? "" : cursor.getString(3);
			// CursorColor converts column 4, given "#aaaaaa" as its second argument.
			int color = new CursorColor(4, "#aaaaaa").apply(cursor);
			String brand = cursor.isNull(5) ? "" : cursor.getString(5);

			// Unlike the catalogue item, a failed price read leaves zero rather than null, so
			// getPrice never returns null from this path.
			SfaDecimal price = SfaDecimal.ZERO;
			try {
				price = CursorUtils.getSfaDecimal(cursor, 6, false);
			} catch (SfaException ex) {
				// price stays zero
			}

			// Null when the SKU has no primary photo.
			UUID blobId = cursor.isNull(7) ? null : UUID.fromString(cursor.getString(7));

			// @formatter:on
				return new SkuListItem(id, name, code, category, color, brand, price, blobId);

			} catch (Exception ex) {
				// Any other failure, such as a malformed id, is logged and rethrown unchecked,
				// because convert declares no checked exception.
				LogMessage.logException(ex);
				throw new RuntimeException(ex);
			}
		}

	}

	public static class ClauseProvider {
		/**
		 * filter must not be null, since its getFilter() is called; its clauses are applied within
		 * tblSku by TableClauseCollection.
		 */
		public IClause[] getSelectClauses(SkuFilter filter) {
			IClause[] clauses = new IClause[] {
					// from
					new FromClause("tblSku"), new JoinClause(JoinOperator.LEFT, "tblSkuCategory", "id", "tblSku", "category_id"),
					new JoinClause(JoinOperator.LEFT, "tblSkuBrand", "id", "tblSku", "brand_id"),

					// select
					new ColumnClause("tblSku", "id"), new ColumnClause("tblSku", "name"), new ColumnClause("tblSku", "code"),
					new ColumnClause("tblSkuCategory", "hierarchy_name"), new ColumnClause("tblSkuCategory", "color"), new ColumnClause("tblSkuBrand", "name"),
					new ColumnClause("tblSku", "price_per_basic_unit"), new ColumnClause("tblSku", "primary_photo_id"),

					// filter
					new TableClauseCollection("tblSku", filter.getFilter()) };

			return clauses;
		}
	}
}
