/*
 * Builds the rows of a list that pairs each active SKU of the sale, POS and permanent POS types
 * with its item on one customer complaint, if it has one. ItemClauseProvider produces the query
 * clauses for a given complaint id. CursorConverter turns each result row into an immutable
 * ComplaintSkuListItem by reading the column aliases that the clause provider assigns. Because the
 * complaint item table is left joined, an SKU with no item on the complaint still yields a row,
 * with its item fields null.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawJoinClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuType;

import java.util.Arrays;
import java.util.UUID;

public class ComplaintSkuListItem {
    private final UUID skuId;
    private final String skuName;
    private final String skuCode;
    /**
     * Id of this SKU's item on the complaint. It is null when the complaint has no item for the
     * SKU, and so are the state, amount, price and unit fields below.
     */
    private final UUID complaintSkuId;
    private final EntityState complaintItemState;
    private final SfaDecimal amount;
    private final SfaDecimal pricePerUnit;
    private final SfaDecimal totalPrice;
    private final String unitName;

    /**
     * Private, so instances come only from CursorConverter.
     */
    private ComplaintSkuListItem(UUID skuId, String skuName, String skuCode, UUID complaintSkuId, EntityState complaintItemState, SfaDecimal amount,
                                 SfaDecimal pricePerUnit, SfaDecimal totalPrice, String unitName
    ) {
        this.skuId = skuId;
        this.skuName = skuName;
        this.skuCode = skuCode;
        this.complaintSkuId = complaintSkuId;
        this.complaintItemState = complaintItemState;
        this.amount = amount;
        this.pricePerUnit = pricePerUnit;
        this.totalPrice = totalPrice;
        this.unitName = unitName;
    }

    public UUID getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public UUID getComplaintSkuId() {
        return complaintSkuId;
    }

    public EntityState getComplaintItemState() {
        return complaintItemState;
    }

    public SfaDecimal getAmount() {
        return amount;
    }

    public SfaDecimal getPricePerUnit() {
        return pricePerUnit;
    }

    public SfaDecimal getTotalPrice() {
        return totalPrice;
    }

    public String getUnitName() {
        return unitName;
    }

    public static class CursorConverter implements ICursorConvertor<ComplaintSkuListItem> {

        @Override
        public ComplaintSkuListItem convert(Cursor cursor) {
            UUID skuId = UUID.fromString(cursor.getString(cursor.getColumnIndex("SkuId")));
            String skuName = cursor.getString(cursor.getColumnIndex("SkuName"));
            String skuCode = cursor.getString(cursor.getColumnIndex("SkuCode"));
            // Because of the left join, ItemId is null for SKUs without an item on the complaint,
            // so the UUID is parsed only when the value is present.
            UUID complaintSkuId = cursor.isNull(cursor.getColumnIndex("ItemId"))
                    ? null
                    : UUID.fromString(cursor.getString(cursor.getColumnIndex("ItemId")));
            // The state text is mapped to an EntityState only when present, for the same left-join
            // reason as ItemId.
            EntityState complaintItemState = cursor.isNull(cursor.getColumnIndex("ItemState"))
                    ? null
                    : EnumUtils.valueToEnum(EntityState.class, cursor.getString(cursor.getColumnIndex("ItemState")));
            // Each decimal read has its own try block. An SfaException on one column leaves only
            // that value null, and the other columns are still read.
            SfaDecimal amount = null;
            try {
                amount = CursorUtils.getSfaDecimal(cursor, cursor.getColumnIndex("ItemAmount"), false);
            } catch (cz.solmetro.amber.common.SfaException e) {
            }
            SfaDecimal pricePerUnit = null;
            try {
                pricePerUnit = CursorUtils.getSfaDecimal(cursor, cursor.getColumnIndex("ItemPricePerUnit"), false);
            } catch (cz.solmetro.amber.common.SfaException e) {
            }
            SfaDecimal totalPrice = null;
            try {
                totalPrice = CursorUtils.getSfaDecimal(cursor, cursor.getColumnIndex("ItemTotalPrice"), false);
            } catch (cz.solmetro.amber.common.SfaException e) {
            }
            // The unit name comes from the package unit joined through the item, so it is null
            // when there is no item or the item has no unit.
            String unitName = cursor.getString(cursor.getColumnIndex("ItemUnitName"));

            return new ComplaintSkuListItem(skuId, skuName, skuCode, complaintSkuId, complaintItemState, amount, pricePerUnit, totalPrice, unitName);
        }
    }

    public static class ItemClauseProvider {

        /**
         * The complaint id is written into the LEFT JOIN condition rather than a filter. SKUs
         * without an item on this complaint are therefore kept with null item columns instead of
         * being dropped.
         */
        public IClause[] getSelectClauses(UUID id) {
            // The SkuName column clause is taken from the app's Chest under the
            // SkuNameColumnClause type, with SkuNameColumnClause.Default and the alias SkuName
            // passed along.
            Chest chest = SfaApp.getInstance();
            // Aliases such as SkuId, ItemAmount and ItemUnitName must match the names
            // CursorConverter reads; renaming only one side makes getColumnIndex return -1 for
            // that column. Rows are limited to SKUs whose type is one of the three listed types
            // and whose state equals the value of EntityState.Active.
            return new IClause[]{
                    new FromClause("tblSku"),
                    new RawJoinClause(
                            JoinOperator.LEFT,
                            "tblCustomerComplaintItem ON tblCustomerComplaintItem.sku_id = tblSku.id AND tblCustomerComplaintItem.customer_complaint_id = '" + id + "'"
                    ),
                    new JoinClause(JoinOperator.LEFT, "tblSkuPackageUnit", "id", "tblCustomerComplaintItem", "unit_id"),
                    new InFilter(
                            "tblSku",
                            "type_id",
                            Arrays.asList(SkuType.SaleTypeUid, SkuType.PosTypeUid, SkuType.PERMANENT_POS)
                    ),
                    new EqualFilter("tblSku", "state", EntityState.Active.getValue()),
                    new ColumnClause("tblSku", "id", "SkuId"),
                    chest.take(SkuNameColumnClause.class, new SkuNameColumnClause.Default(), "SkuName"),
                    new ColumnClause("tblSku", "code", "SkuCode"),
                    new ColumnClause("tblCustomerComplaintItem", "id", "ItemId"),
                    new ColumnClause("tblCustomerComplaintItem", "state", "ItemState"),
                    new ColumnClause("tblCustomerComplaintItem", "amount", "ItemAmount"),
                    new ColumnClause("tblCustomerComplaintItem", "price_per_unit", "ItemPricePerUnit"),
                    new ColumnClause("tblCustomerComplaintItem", "total_price", "ItemTotalPrice"),
                    new ColumnClause("tblSkuPackageUnit", "name", "ItemUnitName")
            };
        }
    }
}
