/*
 * Gives the financial document item type code table its table name, while its columns and
 * behaviour come from CodeTableBase.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.CodeTableBase;

public abstract class FinancialDocumentItemTypeBase extends CodeTableBase {
    private static final long serialVersionUID = 1L;

    public static class Fields extends CodeTableBase.Fields
    {
        public static final String TABLE_NAME = "tblFinancialDocumentItemType";
    }
}
