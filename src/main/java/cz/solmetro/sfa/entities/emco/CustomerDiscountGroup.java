/*
 * Code-table entity stored by ORMLite in tblCustomerDiscountGroup; it declares no columns or
 * behaviour of its own, so everything beyond the table name comes from CodeTableBase.
 */
package cz.solmetro.sfa.entities.emco;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.CodeTableBase;

@DatabaseTable(tableName = CustomerDiscountGroup.Fields.TABLE_NAME)
public class CustomerDiscountGroup extends CodeTableBase {

	private static final long serialVersionUID = 1L;


	// ----------------------------------------------------------------------------------------
	// Subclasses
	// ----------------------------------------------------------------------------------------
	public static class Fields extends CodeTableBase.Fields {
		public static final String TABLE_NAME = "tblCustomerDiscountGroup";
	}

}
