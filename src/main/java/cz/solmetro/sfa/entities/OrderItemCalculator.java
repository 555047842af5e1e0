/*
 * Computes per-basic-unit prices for an order item. It starts from the customer price or the SKU
 * price, lets a promotion replace that base, may apply the distribution discount to it, then
 * merges the promotion and customer rates into one rate and derives the discounted price. The
 * single static method keeps no state and returns a holder with three public fields.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.utils.CalculatorUtils;

public class OrderItemCalculator
{
	public static class OrderItemCalculatorData
	{
		public SfaDecimal  PricePerBasicUnitWithoutDiscount;
		public SfaDecimal  PricePerBasicUnitWithDiscount;
		public SfaDecimal  DiscountRateDivided;
	}
	
	public static OrderItemCalculatorData calculatePrice(final Sku sku, final CustomerPriceFinderData data, final PromoAction promoAction, 
			final SfaDecimal customerDistributionDiscountRate, final boolean skipDiscount)
	{
		OrderItemCalculatorData result = new OrderItemCalculatorData();

		SfaDecimal price = sku.getPricePerBasicUnit(); 
		
		final CustomerPriceFinderData customerPriceFinderData = data;
		
		// A customer-specific price wins when present; otherwise the SKU's own price is the base.
		result.PricePerBasicUnitWithoutDiscount = customerPriceFinderData == null ? price : (customerPriceFinderData._pricePerBasicUnit == null ? price : customerPriceFinderData._pricePerBasicUnit);
		
		final SfaDecimal customerDiscountRate = customerPriceFinderData == null ? null : customerPriceFinderData._discountRate;

		// When skipped, the promotion, the distribution discount and the customer rate are all
		// ignored and both prices are equal.
		if (skipDiscount)
		{
			result.DiscountRateDivided = SfaDecimal.ZERO;
			result.PricePerBasicUnitWithDiscount = result.PricePerBasicUnitWithoutDiscount;
		}
		else
		{			
			// promo actions - BASIC PRICE
			SfaDecimal actionRate = null;
			Boolean useCustomerInvoiceRabat = null;

			// Inside a promotion the SKU basic-price flag wins over an action price; an action
			// price is used only when it is non-null.
			if (promoAction != null && promoAction.containsSku(sku))
			{
				final PromoActionSkuFinderData skuFinderData = promoAction.getBySku(sku);
				
				actionRate = skuFinderData.getDiscountRate();
				useCustomerInvoiceRabat = skuFinderData.getUseCustomerInvoiceRabat(); 
				
				if (promoAction.getUseSkuBasicPrice())
				{
					result.PricePerBasicUnitWithoutDiscount = price;
				}
				else if (skuFinderData.getActionPrice() != null)
				{
					result.PricePerBasicUnitWithoutDiscount = skuFinderData.getActionPrice();
				}
			}
			
			// Runs only when the promo module is off and either there is no promotion or the rabat
			// flag is true, the SKU-level flag winning over the action's when set;
			// customerDistributionDiscountRate must then be non-null. With a price of 200 and a
			// rate of 10 the base becomes 200 * (1 - 0.10) = 180.
			if (!Setting.getPromoModulEnabled() && (promoAction == null || (useCustomerInvoiceRabat != null ? useCustomerInvoiceRabat : promoAction.getUseCustomerInvoiceRabat())) )
			{
				// promo modul je vypnuty, nebo akce je NULL
				// nebo promoAction nasleduje Rabat distributce
				result.PricePerBasicUnitWithoutDiscount = result.PricePerBasicUnitWithoutDiscount.multiply(SfaDecimal.ONE.subtract(customerDistributionDiscountRate.divide(100)));
			}
			
			// sloucim Discount a Rabat
			result.DiscountRateDivided = (SfaDecimal.ONE.subtract(
            								(SfaDecimal.ONE.subtract(
            									CalculatorUtils.convertPercentageToDecimalRate(actionRate)))
            									.multiply(SfaDecimal.ONE.subtract(CalculatorUtils.convertPercentageToDecimalRate(customerDiscountRate)))
            									));
			
			// The assignment above combines the two rates multiplicatively: decimal rates 0.10 and
			// 0.05 give 1 - 0.90 * 0.95 = 0.145. The scale is the discount rounding digits plus
			// two, so a percentage with one decimal, such as 14.5, keeps that digit as 0.145.
			result.DiscountRateDivided = result.DiscountRateDivided.setScale(SettingBase.getRoundingDigits_Discount() + 2);
			
			// A zero rate copies the base price unrounded; otherwise the result is rounded to
			// price digits, so 180 at rate 0.145 gives 0.855 * 180 = 153.9.
			if (result.DiscountRateDivided.equals(SfaDecimal.ZERO))
			{
				result.PricePerBasicUnitWithDiscount = result.PricePerBasicUnitWithoutDiscount;
			}
			else
			{
				result.PricePerBasicUnitWithDiscount = (SfaDecimal.ONE.subtract(result.DiscountRateDivided)).multiply(result.PricePerBasicUnitWithoutDiscount).setScale(SettingBase.getRoundingDigits_Price());
			}
		}
		
		return result;
	}
}
