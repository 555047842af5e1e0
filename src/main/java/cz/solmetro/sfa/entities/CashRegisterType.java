/*
 * Binds CashRegisterTypeBase to tblCashRegisterType with its own serialVersionUID and no further
 * members.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CashRegisterTypeBase;

@DatabaseTable(tableName = "tblCashRegisterType")
public class CashRegisterType extends CashRegisterTypeBase {

    private static final long serialVersionUID = 3436044995471515124L;

}
