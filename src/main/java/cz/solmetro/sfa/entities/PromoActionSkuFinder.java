/*
 * Builds, on first use, a map from SKU id to the pricing terms a promo action gives that SKU, and
 * answers membership and price lookups from that map. Direct SKU rows are entered first; category
 * rows are then expanded to their SKUs, filling only SKUs not yet present. The map is built once
 * per finder and never refreshed.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PromoActionSkuFinder
{
	private UUID _promoActionId;
	private HashMap<UUID, PromoActionSkuFinderData> _pricesData;
	
	public PromoActionSkuFinder(UUID promoActionId)
	{
		this._promoActionId = promoActionId;
	}
	
	public Set<UUID> getSkusIdsInAction()
	{
		if (_pricesData == null)
			initData();
		
		// Returns the map's live key set, so removing an id from it also removes that SKU's entry.
		return _pricesData.keySet();
	}
	
	public PromoActionSkuFinderData getData(Sku sku)
	{
		if (_pricesData == null)
			initData();
		
		// Returns null when the SKU is not part of the action.
		return _pricesData.get(sku.getId());
	}
	
	private void initData()
	{
		_pricesData = new HashMap<UUID, PromoActionSkuFinderData>();
		
		PromoAction promoAction = SfaApp.getInstance().getDao(PromoAction.class).load(_promoActionId);
		List<PromoActionSku> allPromoActionSkus = promoAction.getPromoActionSkus(PromoActionSku.class);
		
		for (PromoActionSku promoActionSku : allPromoActionSkus)
		{
			if (promoActionSku.getSkuId() == null)
				continue;
			
			// When several rows name the same SKU, the first row returned by getPromoActionSkus
			// wins.
			if (_pricesData.containsKey(promoActionSku.getSkuId()))
				continue;
			
			_pricesData.put(promoActionSku.getSkuId(), new PromoActionSkuFinderData(promoActionSku));
		}
		
		// SKUs assigned through a category; direct SKU assignments take precedence
		for (PromoActionSku promoActionSku : allPromoActionSkus)
		{
			if (promoActionSku.getSkuCategoryId() == null)
				continue;
			
			SkuFilter filter = new SkuFilter();
			filter.categoryUid = promoActionSku.getSkuCategoryId();
			
			List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
			for (Sku sku : skus)
			{
				// Example: a SKU listed directly at price 10 and also in a category at price 8
				// keeps 10; a SKU found in two categories takes the terms of the earlier category
				// row.
				if (_pricesData.containsKey(sku.getId()))
					continue;
				
				_pricesData.put(sku.getId(), new PromoActionSkuFinderData(sku.getId(), promoActionSku.getActionPrice(), promoActionSku.getDiscountRate(), promoActionSku.getUseCustomerInvoiceRabat()));
			}
		}
	}
}
