/*
 * Abstract base for financial document items that forwards construction to
 * FinancialDocumentItemBase. An item is built either from an SKU, item type and promo action, or
 * as a copy of another item with a negative flag.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.FinancialDocumentItemBase;

public abstract class FinancialDocumentItem extends FinancialDocumentItemBase {
    private static final long serialVersionUID = 1L;

    protected FinancialDocumentItem() { }

    public FinancialDocumentItem(
        Sku sku,
        FinancialDocumentItemType financialDocumentItemType,
        PromoAction promoAction) {
        super(sku, financialDocumentItemType, promoAction);
    }

    public FinancialDocumentItem(
        FinancialDocumentItem sourceItem,
        boolean negative) {
        super(sourceItem, negative);
    }
}
