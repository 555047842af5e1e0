/*
 * ORMLite entity for table tblFinancialDocumentItemType; every field and behavior comes from its
 * base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.FinancialDocumentItemTypeBase;

@DatabaseTable(tableName = "tblFinancialDocumentItemType")
public class FinancialDocumentItemType extends FinancialDocumentItemTypeBase {
    private static final long serialVersionUID = 1L;
}
