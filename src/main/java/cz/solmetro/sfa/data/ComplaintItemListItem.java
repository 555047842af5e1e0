/*
 * Loads the active items of one customer complaint for display. `ItemClauseProvider` joins each
 * complaint item to its SKU and package unit and keeps only rows of the given complaint.
 * `CursorConverter` builds an immutable item from each row by column alias. Unlike
 * `ComplaintEditListItem`, columns are read by name, so their order in the clause array can change
 * freely, and unreadable amounts or prices become null rather than zero.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class ComplaintItemListItem {
    public static class ItemClauseProvider {
        public IClause[] getSelectClauses(UUID pComplaintId) {
            // The SKU name column comes from the application's `Chest` through `take`, given the
            // `SkuNameColumnClause` type, a `Default` instance and the alias `SkuName`. The
            // converter reads it back only through that alias.
            Chest chest = SfaApp.getInstance();
            return new IClause[]{
                    new FromClause("tblCustomerComplaintItem"),
                    new JoinClause("tblSku", "id", "tblCustomerComplaintItem", "sku_id"),
                    new JoinClause("tblSkuPackageUnit", "id", "tblCustomerComplaintItem", "unit_id"),
                    new EqualFilter("tblCustomerComplaintItem", "customer_complaint_id", pComplaintId),
                    new EqualFilter("tblCustomerComplaintItem", "state", EntityState.Active.getValue()),
                    new ColumnClause("tblCustomerComplaintItem", "id", "ItemId"),
                    new ColumnClause("tblSku", "id", "SkuId"),
                    chest.take(SkuNameColumnClause.class, new SkuNameColumnClause.Default(), "SkuName"),
                    new ColumnClause("tblSku", "code", "SkuCode"),
                    new ColumnClause("tblCustomerComplaintItem", "amount", "ItemAmount"),
                    new ColumnClause("tblCustomerComplaintItem", "price_per_unit", "ItemPricePerUnit"),
                    new ColumnClause("tblCustomerComplaintItem", "total_price", "ItemTotalPrice"),
                    new ColumnClause("tblSkuPackageUnit", "name", "ItemUnitName"),
            };
        }
    }

    public static class CursorConverter implements ICursorConvertor<ComplaintItemListItem> {
        @Override
        public ComplaintItemListItem convert(Cursor pCursor) {
            // `SkuId` is parsed without a null check, while `ItemId` is checked first and may end
            // as null.
            UUID skuId = UUID.fromString(pCursor.getString(pCursor.getColumnIndex("SkuId")));
            String skuName = pCursor.getString(pCursor.getColumnIndex("SkuName"));
            String skuCode = pCursor.getString(pCursor.getColumnIndex("SkuCode"));
            UUID complaintItemId = pCursor.isNull(pCursor.getColumnIndex("ItemId")) ? null : UUID.fromString(pCursor.getString(pCursor.getColumnIndex("ItemId")));
            // Each decimal is read in its own try, so an `SfaException` on one column leaves only
            // that value null while the rest are still filled. Callers of `getAmount`,
            // `getPricePerUnit` and `getTotalPrice` must therefore handle null.
            SfaDecimal amount = null;
            try {
                amount = CursorUtils.getSfaDecimal(pCursor, pCursor.getColumnIndex("ItemAmount"), false);
            } catch (SfaException e) {
                // unreadable value stays null
            }

            SfaDecimal pricePerUnit = null;
            try {
                pricePerUnit = CursorUtils.getSfaDecimal(pCursor, pCursor.getColumnIndex("ItemPricePerUnit"), false);
            } catch (SfaException e) {
                // unreadable value stays null
            }

            SfaDecimal totalPrice = null;
            try {
                totalPrice = CursorUtils.getSfaDecimal(pCursor, pCursor.getColumnIndex("ItemTotalPrice"), false);
            } catch (SfaException e) {
                // unreadable value stays null
            }

            // Unit name comes from the joined `tblSkuPackageUnit` row.
            String unitName = pCursor.getString(pCursor.getColumnIndex("ItemUnitName"));

            return new ComplaintItemListItem(complaintItemId, skuId, skuName, skuCode, amount, pricePerUnit, totalPrice, unitName);
        }
    }

    /**
     * Private, so items are created only by `CursorConverter`.
     */
    private ComplaintItemListItem(UUID complaintItemId, UUID skuId, String skuName, String skuCode, SfaDecimal amount,
            SfaDecimal pricePerUnit, SfaDecimal totalPrice, String unitName) {
        this.complaintItemId = complaintItemId;

        this.skuId = skuId;
        this.skuName = skuName;
        this.skuCode = skuCode;
        this.amount = amount;
        this.pricePerUnit = pricePerUnit;
        this.totalPrice = totalPrice;
        this.unitName = unitName;
    }

    public UUID getComplaintItemId() {
        return complaintItemId;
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

    /**
     * The converter null-checks this id before parsing, so it may hold null.
     */
    private final UUID complaintItemId;
    private final UUID skuId;
    private final String skuName;
    private final String skuCode;
    private final SfaDecimal amount;
    private final SfaDecimal pricePerUnit;
    private final SfaDecimal totalPrice;
    private final String unitName;
}
