/*
 * Pairs a promo action SKU id with the id of its matching instance SKU, which may be null, and
 * loads each entity through the application DAO on every call. The instance SKU is created and
 * saved on demand, and its id is then kept so that later calls reuse it.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

@SuppressWarnings("serial")
public class PromoActionSkuPair {

	/**
	 * The promo action SKU id is fixed for the life of the pair.
	 */
	private final UUID _promoActionSkuId;
	/**
	 * Null until a matching instance SKU exists; it is set either by the constructor or by
	 * createPromoActionInstanceSku.
	 */
	private UUID _promoActionInstanceSkuId;

	public PromoActionSkuPair(UUID promoActionSkuId, UUID promoActionInstanceSkuId) {
		this._promoActionSkuId = promoActionSkuId;
		this._promoActionInstanceSkuId = promoActionInstanceSkuId;
	}

	public PromoActionSku getPromoActionSku() {
		return SfaApp.getInstance().getDao(PromoActionSku.class).load(_promoActionSkuId);
	}

	public PromoActionInstanceSku getPromoActionInstanceSku() {
		return SfaApp.getInstance().getDao(PromoActionInstanceSku.class).load(_promoActionInstanceSkuId);
	}

	/**
	 * Checkable means the loaded promo action SKU refers to an actual SKU.
	 */
	public boolean isCheckable() {
		PromoActionSku promoActionSku = this.getPromoActionSku();
		return promoActionSku.getSku() != null;
	}

	/**
	 * Creates the instance SKU only while no id is held, then reloads it by id, so repeated calls
	 * return the same stored row.
	 */
	public PromoActionInstanceSku createPromoActionInstanceSkuIfRequired(PromoActionInstance promoActionInstance) {
		if (_promoActionInstanceSkuId == null) {
			createPromoActionInstanceSku(promoActionInstance);
		}

		return getPromoActionInstanceSku();
	}

	private void createPromoActionInstanceSku(PromoActionInstance promoActionInstance) {
		PromoActionInstanceSku promoActionInstanceSku = new PromoActionInstanceSku(promoActionInstance, getPromoActionSku());

		SfaApp.getInstance().getDao(PromoActionInstanceSku.class).save(promoActionInstanceSku);

		// Keeping the new id here makes the next createPromoActionInstanceSkuIfRequired call skip
		// creation instead of saving a second row.
		this._promoActionInstanceSkuId = promoActionInstanceSku.getId();
	}
}
