/*
 * Contract for a document holding SKU items of a chosen item type: it exposes its customer,
 * activity and distributor, adds and looks up items by SKU, recalculates items, and reports price
 * totals and unique SKU counts.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public interface ISkuSelectable <ITEM extends ISkuSelectableItem> {
	UUID getId();
	UUID getActivityUid();
	UUID getTypeUid();

	Customer getCustomer();
	UUID getDistributorId();
	ActivitySfa getActivity();

	List<ITEM> getItems();
	boolean avoidActionCalc();

	SkuPackageUnit getDefaultUnit();
	SkuPackageUnit getMinUnit();

	ITEM addItem(UUID skuId, SfaDecimal amount, SkuPackage package_, PromoAction promoAction);
	/**
	 * A single item lookup needs the promo action as well as the SKU, while the lookup by SKU
	 * alone returns a list, so one SKU may map to several items.
	 */
	ITEM getItemBySkuId(UUID skuId, PromoAction promoAction);
	List<ITEM> getItemsBySkuId(UUID skuId);

	SfaDecimal getTotalPriceWithoutVat();
	SfaDecimal getTotalPriceWithVat();
	int getTotalUniqueSku();

	void recalcItems();
	void changeItem(UUID itemUid, SfaDecimal amount, SkuPackage package_, boolean recalc) throws SQLException;
	void updateActiveItems();

	void onItemAmountChanged();

    boolean canEditPrice();

	SfaDate getPriceDecisiveDate() throws Exception;
}
