/*
 * Collection of CustomerPos records, built either without arguments or from a CustomerPosFilter
 * passed to the base.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.CustomerPosCollectionBase;
import cz.solmetro.sfa.filters.CustomerPosFilter;

public class CustomerPosCollection extends CustomerPosCollectionBase {

	public CustomerPosCollection() {
	}

	public CustomerPosCollection(CustomerPosFilter filter) {
		super(filter);
	}

}
