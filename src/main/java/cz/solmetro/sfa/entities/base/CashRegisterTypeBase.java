/*
 * Code-table entity for cash register types whose only logic reports whether this type's id is one
 * of two catalog ids, EET_CZ or FISCAL_MEMORY_SK.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.sfa.entities.CatalogContainer;

public abstract class CashRegisterTypeBase extends CodeTableBase {

private static final long serialVersionUID = 1L;

 public static class Fields  extends CodeTableBase.Fields{
  public static final String TABLE_NAME = "tblCashRegisterType";
}

 public boolean isWithFiscalCode() {
  // Compares by equals on getId, so the id must be non-null; any other type id yields false.
  return this.getId().equals(CatalogContainer.CashRegisterTypes.EET_CZ) || this.getId().equals(CatalogContainer.CashRegisterTypes.FISCAL_MEMORY_SK);
 }
 
}
