/*
 * Holds instance-sku links. It can be empty, loaded through the SecondaryPlacementInstanceSku DAO
 * with a filter, or built in memory from a placement's sku collection.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.entities.SecondaryPlacementSkuCollection;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceSkuFilter;

public class SecondaryPlacementInstanceSkuCollectionBase extends EntityCollection<SecondaryPlacementInstanceSku> {

    public SecondaryPlacementInstanceSkuCollectionBase() {
        super();
    }

    public SecondaryPlacementInstanceSkuCollectionBase(SecondaryPlacementInstanceSkuFilter secondaryPlacementInstanceSkuFilter) {
        super(SfaApp.getInstance().getDao(SecondaryPlacementInstanceSku.class), secondaryPlacementInstanceSkuFilter);
    }

    public SecondaryPlacementInstanceSkuCollectionBase(SecondaryPlacementInstance instance, SecondaryPlacementSkuCollection skus) {
        super();

        // Both arguments are required; a null one throws IllegalArgumentException before any item
        // is added.
        if (instance == null) throw new IllegalArgumentException();
        if (skus == null) throw new IllegalArgumentException();

        for (SecondaryPlacementSku sku : skus) {
            // Adds one new link per placement sku, all pointing at the same instance; an empty sku
            // collection gives an empty collection.
            this.add(new SecondaryPlacementInstanceSku(instance, sku));
        }
    }
}
