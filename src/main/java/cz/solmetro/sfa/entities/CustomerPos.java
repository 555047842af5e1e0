/*
 * ORMLite entity for tblCustomerPos implementing IPosEntity. The second constructor passes SKU,
 * customer, active flag and note to the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerPosBase;

@DatabaseTable(tableName = "tblCustomerPos")
public class CustomerPos extends CustomerPosBase implements IPosEntity {

	private static final long serialVersionUID = -1633651096109323009L;

	public CustomerPos() {
	}

	public CustomerPos(Sku sku, Customer customer, boolean active, String note) {
		super(sku, customer, active, note);
	}

}
