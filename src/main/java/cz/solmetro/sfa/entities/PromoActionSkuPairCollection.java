/*
 * Builds one SKU pair for each SKU of the promo action behind a given promo action instance,
 * ordered by SKU name. The constructor fills the list straight away. Each promo action SKU is
 * matched against the instance's active instance SKUs, and where none matches, the pair gets a
 * null instance id so it can be created later.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.PromoActionInstanceSkuFilter;

import java.util.List;
import java.util.UUID;

@SuppressWarnings("serial")
public class PromoActionSkuPairCollection extends CollectionBase<PromoActionSkuPair> {

	/**
	 * Id of the promo action instance whose SKUs are listed; getPromoActionInstance reloads it
	 * from the DAO on each call.
	 */
	private UUID _promoActionInstanceId;

	public PromoActionSkuPairCollection(UUID promoActioinInstanceId) {
		this._promoActionInstanceId = promoActioinInstanceId;
		fillCollection();
	}

	public PromoActionInstance getPromoActionInstance() {
		return SfaApp.getInstance().getDao(PromoActionInstance.class).load(_promoActionInstanceId);
	}

	/**
	 * The instance is loaded twice here, once for its promo action and once for the instance SKU
	 * query, because getPromoActionInstance does not cache.
	 */
	private void fillCollection() {
		PromoAction promoAction = getPromoActionInstance().getPromoAction();
		List<PromoActionSku> promoActionSkus = promoAction.getPromoActionSkus(PromoActionSku.class);
		// Sorting happens before pairs are added, so the collection follows SKU name order.
		PromoActionSku.sortBySkuName(promoActionSkus);

		EntityCollection<PromoActionInstanceSku> promoActioinInstanceSkus = getPromoActionInstanceSkus(getPromoActionInstance());

		for (final PromoActionSku promoActionSku : promoActionSkus) {
			PromoActionInstanceSku promoActioinInstanceSku = findRelatedInstanceSku(promoActioinInstanceSkus, promoActionSku);

			// EntityUtils.getNullableId turns a missing match into a null id, which the pair
			// treats as "not yet created".
			PromoActionSkuPair promoActionSkuPair = new PromoActionSkuPair(promoActionSku.getId(), EntityUtils.getNullableId(promoActioinInstanceSku));
			add(promoActionSkuPair);
		}
	}

	/**
	 * Only instance SKUs in the Active state that belong to this instance are considered as
	 * matches.
	 */
	private EntityCollection<PromoActionInstanceSku> getPromoActionInstanceSkus(PromoActionInstance promoActionInstance) {
		PromoActionInstanceSkuFilter filter = new PromoActionInstanceSkuFilter();
		filter.state = EntityState.Active;
		filter.promoActionInstanceId = promoActionInstance.getId();

		EntityCollection<PromoActionInstanceSku> promoActionInstanceSkus = new EntityCollection<PromoActionInstanceSku>(
				SfaApp.getInstance().getDao(PromoActionInstanceSku.class), filter);

		return promoActionInstanceSkus;
	}

	/**
	 * Matches on equal SKU, and the first instance SKU in the collection's order wins if several
	 * share one SKU.
	 */
	private PromoActionInstanceSku findRelatedInstanceSku(EntityCollection<PromoActionInstanceSku> promoActuonInstanceSkus, final PromoActionSku promoActionSku) {
		return promoActuonInstanceSkus.first(new CollectionQuery<PromoActionInstanceSku, Boolean>() {

			@Override
			public Boolean apply(PromoActionInstanceSku source) {
				return source.getSku().equals(promoActionSku.getSku());
			}
		});
	}

}
