/*
 * ORMLite entity bound to tblCustomerHierarchyNodeType that adds only a serialization id to its
 * base.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerHierarchyNodeTypeBase;

@DatabaseTable(tableName = "tblCustomerHierarchyNodeType")
public class CustomerHierarchyNodeType extends CustomerHierarchyNodeTypeBase {

	private static final long serialVersionUID = 1L;

}
