/*
 * ORMLite entity bound to tblCustomerHierarchy that adds only a serialization id to its base
 * class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerHierarchyBase;

@DatabaseTable(tableName = "tblCustomerHierarchy")
public class CustomerHierarchy extends CustomerHierarchyBase {

	private static final long serialVersionUID = -5305941444078822301L;

}
