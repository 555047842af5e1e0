/*
 * Entity collection of promo action instances; the filter constructor binds it to the app's
 * PromoActionInstance DAO, while the empty one leaves setup to the base class.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.PromoActionInstanceFilter;

public class PromoActionInstanceCollection extends EntityCollection<PromoActionInstance>
{
	public PromoActionInstanceCollection()
	{
	}
	
	public PromoActionInstanceCollection(PromoActionInstanceFilter filter)
	{
		super(SfaApp.getInstance().getDao(PromoActionInstance.class), filter);
	}
}
