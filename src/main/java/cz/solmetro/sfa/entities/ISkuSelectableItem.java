package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;

import java.util.UUID;

/**
 * Contract for one SKU line of a selectable document, covering its SKU, package and unit, amounts
 * in chosen and basic units, promo action, per-unit and per-basic-unit prices, discounts, totals,
 * entity state and saving.
 */
public interface ISkuSelectableItem {
	UUID getId();
	UUID getSkuId();
	Sku getSku();
	SkuPackage getPackage();
	SkuPackageUnit getSkuPackageUnit();
	SfaDecimal getAmount();
	SfaDecimal getAmountOfBasicUnits();
	SfaDecimal getActualAmount();
	PromoAction getPromoAction();
	UUID getPromoActionId();

    EntityState getState();

    SfaDecimal getBasePriceDiscount();
	SfaDecimal getCustomerInvoiceRabat();

	SfaDecimal getBasePricePerBasicUnit();
	SfaDecimal getPricePerBasicUnit();
	SfaDecimal getBasePricePerUnit();
	SfaDecimal getPricePerUnit();
	/**
	 * The two calc-prefixed members are named as computations, while the get-prefixed price
	 * members next to them are named as reads.
	 */
	SfaDecimal calcCustomDiscountRate();
	SfaDecimal calcDiscountPricePerBasicUnit();

	SfaDecimal getTotalPriceWithoutVat();
	SfaDecimal getTotalPriceWithVat();

	void recalcPrices();
	void setCustomPricePerBasicUnit(SfaDecimal price);
	void setCustomDiscountRate(SfaDecimal discountRate);

	void save();

    void setState(EntityState state);

    void setPositionToEnd(boolean bln);
}
