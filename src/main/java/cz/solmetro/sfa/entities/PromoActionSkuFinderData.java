/*
 * Holds the promo terms found for one SKU, readable only through getters: the action price, the
 * discount rate and the customer invoice rabat flag, any of which may be null.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.UUID;

public class PromoActionSkuFinderData
{
	protected boolean _isInAction;
	protected UUID _skuId;
	protected SfaDecimal _actionPrice;
	protected SfaDecimal _discountRate;
	protected Boolean _useCustomerInvoiceRabat;
	
	/**
	 * Copies the terms straight from a directly assigned row; the finder uses the other
	 * constructor for SKUs reached through a category, where the id comes from the Sku rather than
	 * the row.
	 */
	public PromoActionSkuFinderData(PromoActionSku promoActionSku)
	{
		this(promoActionSku.getSkuId(), promoActionSku.getActionPrice(), promoActionSku.getDiscountRate(), promoActionSku.getUseCustomerInvoiceRabat());
	}
	
	public PromoActionSkuFinderData(UUID skuId, SfaDecimal actionPrice, SfaDecimal discountRate, Boolean useCustomerInvoiceRabat)
	{
		this._skuId = skuId;
		this._actionPrice = actionPrice;
		this._discountRate = discountRate;
		this._useCustomerInvoiceRabat = useCustomerInvoiceRabat;
	}
	
	public UUID getSkuId()
	{
		return _skuId;
	}
	
	public SfaDecimal getActionPrice()
	{
		return _actionPrice;
	}
	
	public SfaDecimal getDiscountRate()
	{
		return _discountRate;
	}
	
	public Boolean getUseCustomerInvoiceRabat()
	{
		return _useCustomerInvoiceRabat;
	}
}
