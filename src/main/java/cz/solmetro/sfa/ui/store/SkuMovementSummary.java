/*
 * Carries the total number of filtered stock movements computed by SkuMovementOverviewLoader.
 */
package cz.solmetro.sfa.ui.store;

public class SkuMovementSummary {
	
	private int _totalCount;
	
	public SkuMovementSummary(int totalCount) {
		_totalCount = totalCount;
	}
	
	public int getTotalCount() {
		return _totalCount;
	}
	

}
