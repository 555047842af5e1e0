/*
 * Collection of CustomerSeason entities. The filtered constructor passes the app's CustomerSeason
 * DAO and the filter to EntityCollection; the no-argument constructor only calls its default
 * constructor.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.CustomerSeasonFilter;

public class CustomerSeasonCollection extends EntityCollection<CustomerSeason> {


    public CustomerSeasonCollection() {
        super();
    }


    public CustomerSeasonCollection(CustomerSeasonFilter filter) {
        super(SfaApp.getInstance().getDao(CustomerSeason.class), filter);
    }
}
