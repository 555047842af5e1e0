/*
 * Maps CashRegisterOptimizationBase onto tblCashRegisterOptimization and overrides getJsonData to
 * return the nested Json, which adds no fields and only passes the entity to
 * CashRegisterOptimizationBase.Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CashRegisterOptimizationBase;

@DatabaseTable(tableName = "tblCashRegisterOptimization")
public class CashRegisterOptimization extends CashRegisterOptimizationBase {
    private static final long serialVersionUID = 1L;

    //#region Methods

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends CashRegisterOptimizationBase.Json {
        public Json(CashRegisterOptimization item) {
            super(item);
        }
    }

    //#endregion
}
