/*
 * Entity for tblCustomerHierarchyNode whose getJsonData returns its own Json subclass. That
 * subclass adds no fields and passes the entity to the base Json constructor.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerHierarchyNodeBase;

@DatabaseTable(tableName = "tblCustomerHierarchyNode")
public class CustomerHierarchyNode extends CustomerHierarchyNodeBase {

	private static final long serialVersionUID = 7339278867433203887L;

	@Override
	public Object getJsonData() {
		return new Json(this);
	}

	public static class Json extends CustomerHierarchyNodeBase.Json {

		public Json(CustomerHierarchyNode entity) {
			super(entity);
		}

	}
}
