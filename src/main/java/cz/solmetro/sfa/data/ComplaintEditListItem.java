/*
 * Loads the SKUs of one customer complaint for an edit list. `ItemClauseProvider` builds the query
 * clauses for a given complaint id, and `CursorConverter` maps each row into an item with the
 * SKU's id, name, code and unit price. The converter reads columns by position, so it depends on
 * the order in which the provider lists its columns.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;

import java.util.UUID;

public class ComplaintEditListItem {
    public static class ItemClauseProvider {
        public IClause[] getSelectClauses(UUID pComplaintId) {
            return new IClause[]{
                    new FromClause("tblCustomerComplaintItem"),
                    new JoinClause("tblSku", "id", "tblCustomerComplaintItem", "sku_id"),
                    new EqualFilter("tblCustomerComplaintItem", "customer_complaint_id", pComplaintId),
                    new ColumnClause("tblCustomerComplaintItem", "id"),
                    new ColumnClause("tblSku", "id"),
                    new ColumnClause("tblSku", "name"),
                    new ColumnClause("tblSku", "code"),
                    new ColumnClause("tblSku", "price_per_basic_unit")
            };
        }
    }

    public static class CursorConverter implements ICursorConvertor<ComplaintEditListItem> {
        @Override
        public ComplaintEditListItem convert(Cursor pCursor) {
            // Both ids are parsed without a null check.
            UUID id = UUID.fromString(pCursor.getString(0));
            UUID skuId = UUID.fromString(pCursor.getString(1));
            String skuName = pCursor.getString(2);
            String skuCode = pCursor.getString(3);
            SfaDecimal skuPricePerUnit;
            try {
                // A price that `CursorUtils` cannot read as `SfaDecimal` becomes `SfaDecimal.ZERO`
                // instead of failing the whole row.
                skuPricePerUnit = CursorUtils.getSfaDecimal(pCursor, 4, false);
            } catch (SfaException e) {
                skuPricePerUnit = SfaDecimal.ZERO;
            }
            return new ComplaintEditListItem(id, skuId, skuName, skuCode, skuPricePerUnit);
        }
    }

    /**
     * Private, so instances come only from `CursorConverter`.
     */
    private ComplaintEditListItem(UUID id, UUID skuId, String skuName, String skuCode, SfaDecimal skuPricePerUnit) {
        this.id = id;
        this.skuId = skuId;
        this.skuName = skuName;
        this.skuCode = skuCode;
        this.skuPricePerUnit = skuPricePerUnit;
    }

    public UUID getId() {
        return id;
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

    public SfaDecimal getSkuPricePerUnit() {
        return skuPricePerUnit;
    }

    private final UUID id;
    private final UUID skuId;
    private final String skuName;
    private final String skuCode;
    private final SfaDecimal skuPricePerUnit;
}
