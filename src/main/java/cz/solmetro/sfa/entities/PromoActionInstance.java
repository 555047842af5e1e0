/*
 * Binds the shared PromoActionInstanceBase behaviour to the tblPromoActionInstance table and
 * serializes through its own nested Json wrapper.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PromoActionInstanceBase;

@DatabaseTable(tableName = "tblPromoActionInstance")
public class PromoActionInstance extends PromoActionInstanceBase
{
	private static final long serialVersionUID = 6902176198327710140L;
	
	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public PromoActionInstance()
	{
		super();
	}
	
	public PromoActionInstance(ActivitySfa activity, PromoAction promoAction)
	{
		super(activity, promoAction);
	}
	
	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}
	
	public static class Json extends PromoActionInstanceBase.Json
	{
		public Json(PromoActionInstance promoActionInstance)
		{
			super(promoActionInstance);
		}
	}
}
