/*
 * Accumulates an amount for one SKU id, starting from SfaDecimal.ZERO unless an amount is given,
 * and loads the Sku on demand through the application DAO.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

public class SkuQuantity {

	private final UUID _skuId;
	private SfaDecimal _amount;

	public SkuQuantity(UUID skuId) {
		this(skuId, SfaDecimal.ZERO);
	}

	public SkuQuantity(UUID skuId, SfaDecimal amount) {
		this._skuId = skuId;
		this._amount = amount;
	}

	public Sku getSku() {
		return SfaApp.getInstance().getDao(Sku.class).load(_skuId);
	}

	public SfaDecimal getAmount() {
		return _amount;
	}

	/**
	 * Replaces the amount with the sum returned by add; for example, 2 followed by addAmount(3)
	 * gives 5.
	 */
	public void addAmount(SfaDecimal amount) {
		this._amount = this._amount.add(amount);
	}

}
