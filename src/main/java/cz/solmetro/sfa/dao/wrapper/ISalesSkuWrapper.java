/*
 * Read-only view of one month's plan and actual figures, implemented by both SalesSku and
 * SalesSkuWrapper.
 */
package cz.solmetro.sfa.dao.wrapper;

import cz.solmetro.amber.entities.SfaDecimal;

public interface ISalesSkuWrapper {
	
	public int getMonth();
	public int getYear();

	public SfaDecimal getPcsPlan();
	public SfaDecimal getPcsActual();
	public SfaDecimal getTurnoverPlan();
	public SfaDecimal getTurnoverActual();
}
