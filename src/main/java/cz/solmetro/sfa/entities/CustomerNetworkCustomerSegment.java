/*
 * ORMLite entity bound to tblCustomerNetworkCustomerSegment that adds only a serialization id to
 * its base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerNetworkCustomerSegmentBase;

@DatabaseTable(tableName = "tblCustomerNetworkCustomerSegment")
public class CustomerNetworkCustomerSegment extends CustomerNetworkCustomerSegmentBase {

	private static final long serialVersionUID = 1541201398150287812L;

}
