/*
 * ORMLite entity bound to tblCustomerNetwork that adds only a serialization id to its base.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerNetworkBase;

@DatabaseTable(tableName = "tblCustomerNetwork")
public class CustomerNetwork extends CustomerNetworkBase {

	private static final long serialVersionUID = -2525225399943442825L;

}
