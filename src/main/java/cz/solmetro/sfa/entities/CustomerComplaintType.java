/*
 * ORMLite entity bound to tblCustomerComplaintType; it adds only a serialization id to
 * CustomerComplaintTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerComplaintTypeBase;

@DatabaseTable(tableName = "tblCustomerComplaintType")
public class CustomerComplaintType extends CustomerComplaintTypeBase {

	private static final long serialVersionUID = 6585781856099319499L;

}
