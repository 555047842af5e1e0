/*
 * ORMLite entity for tblCustomerContact with a no-argument constructor for ORMLite and one that
 * hands a Customer to the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerContactBase;

@DatabaseTable(tableName = "tblCustomerContact")
public class CustomerContact extends CustomerContactBase {

	private static final long serialVersionUID = 2802490736898708594L;

	public CustomerContact() {
	}

	public CustomerContact(Customer customer) {
		super(customer);
	}

}
