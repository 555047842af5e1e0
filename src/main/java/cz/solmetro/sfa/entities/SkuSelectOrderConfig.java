/*
 * Selection rules for orders. Stock comes from the SKU's own on-stock count, casings always pass,
 * the on-stock column and distributor filter are shown, and whether amounts are capped follows a
 * setting.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.R;

public class SkuSelectOrderConfig extends SkuSelectConfig {

	private static final long serialVersionUID = 1L;

	@Override
	public int getStringResIdForIncluded() {
		return R.string.included_in_order;
	}

	@Override
	public void updateSkuSelect(SelectCommand select) {
		// Exposes on_stock_count of the table aliased O as OnStockCount.
		select.addColumn("O", "on_stock_count", "OnStockCount");
	}

	@Override
	public boolean checkAvailability(Sku sku, SfaDecimal amountToCheck, SkuPackage skuPackage) {
		// A missing SKU counts as available, so a null SKU never blocks selection.
		if (sku == null) {
			return true;
		}

		return sku.checkStock(amountToCheck, skuPackage);
	}

	@Override
	public boolean checkCasingAvailability(Sku sku, SfaDecimal packageCount, SkuPackage skuPackage) {
		return true;
	}

	@Override
	public boolean isDistributorCatalogueFilterVisible() {
		return true;
	}

	@Override
	public boolean isAmountCheckingEnabled() {
		return Setting.useSkuStockCountAsMaxOrderItemCount();
	}

	@Override
	public boolean isOnStockVisible() {
		return true;
	}
}
