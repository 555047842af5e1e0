/*
 * Maps inventory discrepancy reasons to table tblInventoryDiscrepancyReason, adding only a
 * serialization id to its base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.InventoryDiscrepancyReasonBase;

@DatabaseTable(tableName = "tblInventoryDiscrepancyReason")
public class InventoryDiscrepancyReason extends InventoryDiscrepancyReasonBase {

    private static final long serialVersionUID = 6909036561594818966L;
}
