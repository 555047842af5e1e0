/*
 * Holds SecondaryPlacementSku entities. The filter constructor takes the DAO from the SfaApp
 * singleton and passes it, with the filter, to EntityCollection, while the no-argument constructor
 * uses EntityCollection's default.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.filters.SecondaryPlacementSkuFilter;

public class SecondaryPlacementSkuCollectionBase extends EntityCollection<SecondaryPlacementSku> {
	private static final long serialVersionUID = -6636012513189187749L;
	
	public SecondaryPlacementSkuCollectionBase() {
		super();
	}
	
	public SecondaryPlacementSkuCollectionBase(SecondaryPlacementSkuFilter filter) {
		super(SfaApp.getInstance().getDao(SecondaryPlacementSku.class),filter);
	}
}
