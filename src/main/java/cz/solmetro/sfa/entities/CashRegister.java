/*
 * Binds CashRegisterBase to tblCashRegister; everything apart from the serialVersionUID comes from
 * the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CashRegisterBase;

@DatabaseTable(tableName = "tblCashRegister")
public class CashRegister extends CashRegisterBase {

    private static final long serialVersionUID = -8090614521224251295L;

}
