/*
 * Saves a secondary placement instance together with its SKU items.
 */
package cz.solmetro.sfa.dao;

import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;

public class SecondaryPlacementInstanceDao extends SfaDao<SecondaryPlacementInstance> {

    public SecondaryPlacementInstanceDao() {
        super(SecondaryPlacementInstance.class);
    }

    @Override
    public void save(SecondaryPlacementInstance aEntity) {
        // The instance is written first, then its item list through the item DAO obtained from the
        // app.
        super.save(aEntity);
        SfaApp.getInstance().getDao(SecondaryPlacementInstanceSku.class).save(aEntity.getItems());
    }
}
