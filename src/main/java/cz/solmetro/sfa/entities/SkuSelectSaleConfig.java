/*
 * Selection rules for sales from the personal store whose owner also owns one cash register. The
 * SKU query lists only sale-purpose, non-particular items with a positive amount in that store,
 * and availability, including each casing of a package, is checked against the store. The final
 * price is shown, while the on-stock column and distributor filter are hidden. SKUs that are
 * casings are refused on insert.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.base.SkuQuantity;

import java.util.List;
import java.util.UUID;

public class SkuSelectSaleConfig extends SkuSelectConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Cash register whose owner's personal store supplies the stock that is listed and checked.
	 */
	private final UUID _cashRegisterId;

	public SkuSelectSaleConfig(UUID cashRegisterId) {
		_cashRegisterId = cashRegisterId;
	}

	@Override
	public int getStringResIdForIncluded() {
		return R.string.included_in_sale;
	}

	@Override
	public void updateSkuSelect(SelectCommand select) {
		// The joins chain tblSku to the store item, the store item to its store, and the store to
		// the cash register through the shared owner, so OnStockCount carries the store item's
		// amount.
		select.addColumn("VAN_SSI", "amount", "OnStockCount");
		select.addJoinWithAlias("VAN_SSI", "tblSkuStoreItem", "sku_id", "tblSku", "id");
		select.addJoinWithAlias("VAN_SS", "tblSkuStore", "id", "VAN_SSI", "sku_store_id");
		select.addJoinWithAlias("VAN_CC", "tblCashRegister", "owner_id", "VAN_SS", "owner_id");

		select.addWhere("VAN_CC", "id", WhereClause.Operator.EQUAL, _cashRegisterId);
		select.addWhere("VAN_SS", "type_id", WhereClause.Operator.EQUAL, CatalogContainer.SkuStoreTypes.PERSONAL);
		select.addWhere("VAN_SSI", "purpose_id", WhereClause.Operator.EQUAL, CatalogContainer.SkuStoreItemPurposes.SALE);
		// Keeping only positive amounts drops SKUs that have nothing left in the store from the
		// list.
		select.addWhere("VAN_SSI", "amount", WhereClause.Operator.GREATER_THAN, SfaDecimal.ZERO);
		select.addWhere("VAN_SSI", "is_particular_item", WhereClause.Operator.EQUAL, Integer.valueOf(0));
	}

	@Override
	public boolean checkAvailability(Sku sku, SfaDecimal amountToCheck, SkuPackage skuPackage) {
		if (sku == null) {
			return true;
		}

		return sku.checkStore(amountToCheck, skuPackage);
	}

	@Override
	public boolean checkCasingAvailability(Sku sku, SfaDecimal packageCount, SkuPackage skuPackage) {
		if (sku == null) {
			return true;
		}

		// Each casing SKU must have its own required amount in store. The loop stops at the first
		// shortfall, and an empty casing list counts as available.
		List<SkuQuantity> casingQuantities = sku.getCasingQuantities(packageCount, skuPackage);

		boolean available = true;
		for (SkuQuantity skuQuantity : casingQuantities) {
			available = skuQuantity.getSku().checkStore(skuQuantity.getAmount(), null);

			if (!available) {
				break;
			}
		}

		return available;
	}

	@Override
	public boolean isDistributorCatalogueFilterVisible() {
		return false;
	}

	@Override
	public boolean isAmountCheckingEnabled() {
		return Setting.useSkuStoreCountAsMaxSaleItemCount();
	}

	@Override
	public boolean isOnStockVisible() {
		return false;
	}

	@Override
	public boolean isFinalPriceShown() {
		return true;
	}

	@Override
	public ResultCollection validateBeforeInsert(Context ctx, Sku sku) {
		// a casing cannot be inserted as a sale item on its own
		try{
			// A casing SKU is recognised only by getSkuCasings throwing
			// UnsupportedOperationException; the returned value is discarded.
			sku.getSkuCasings();
		}catch(UnsupportedOperationException e){
			String msg = ctx.getString(R.string.sale_item_insert_sku_is_casing_error);
			return new ResultCollection(new Result(Result.ResultType.ERROR, msg));
		}

		// For any other SKU the base result is returned, which is null.
		return super.validateBeforeInsert(ctx, sku);
	}
}
