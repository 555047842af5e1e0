/*
 * Strategy behind a SKU selection screen. Subclasses extend the SKU select query, check
 * availability for an amount or for a package's casings, and switch parts of the screen such as
 * the distributor catalogue filter and the on-stock column. The defaults here report nothing on
 * insert and hide the final price.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.ResultCollection;

import java.io.Serializable;

public abstract class SkuSelectConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void updateSkuSelect(SelectCommand select);

	public abstract boolean checkAvailability(Sku sku, SfaDecimal amountToCheck, SkuPackage skuPackage);

	/**
	 * Checks whether the casings belonging to the given package count of the SKU are available.
	 */
	public abstract boolean checkCasingAvailability(Sku sku, SfaDecimal packageCount, SkuPackage skuPackage);

	public abstract int getStringResIdForIncluded();

	public abstract boolean isDistributorCatalogueFilterVisible();

	/**
	 * Null means there is nothing to report and the insert may go ahead.
	 */
	public ResultCollection validateBeforeInsert(final Context context, final Sku sku) {
		return null;
	}

	public boolean isFinalPriceShown() {
		return false;
	}

	public abstract boolean isAmountCheckingEnabled();

	public abstract boolean isOnStockVisible();
}
