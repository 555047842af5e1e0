/*
 * Maps rows of tblPromoActionInstanceSku on top of PromoActionInstanceSkuBase. An instance is
 * created from a promo action instance and one of that action's SKU assignments, and it serializes
 * through its nested Json wrapper.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

@DatabaseTable(tableName = "tblPromoActionInstanceSku")
public class PromoActionInstanceSku extends PromoActionInstanceSkuBase
{
	private static final long serialVersionUID = -687792733800991907L;
	
	/**
	 * No-argument constructor that ORMLite uses when loading rows.
	 */
	public PromoActionInstanceSku()
	{
		super();
	}
	
	public PromoActionInstanceSku(PromoActionInstance promoActionInstance, PromoActionSku promoActionSku)
	{
		super(promoActionInstance, promoActionSku);
	}
	
	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}
	
	public static class Json extends PromoActionInstanceSkuBase.Json
	{
		public Json(PromoActionInstanceSku promoActionInstanceSku)
		{
			super(promoActionInstanceSku);
		}
	}
}
