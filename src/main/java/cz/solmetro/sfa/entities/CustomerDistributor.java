/*
 * ORMLite entity bound to tblCustomerDistributor that adds only a serialization id to its base
 * class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerDistributorBase;

@DatabaseTable(tableName = "tblCustomerDistributor")
public class CustomerDistributor extends CustomerDistributorBase {

	private static final long serialVersionUID = -2450532289522206751L;

}
