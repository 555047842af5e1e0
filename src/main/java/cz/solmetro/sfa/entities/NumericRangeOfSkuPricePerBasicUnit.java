/*
 * Yields the active numeric ranges whose type has the range key "Sku_PricePerBasicUnit". Each
 * iterator() call runs a new DAO query through the SfaApp singleton, so two loops over one
 * instance query twice and can see different rows.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.NumericRangeFilter;
import cz.solmetro.sfa.filters.NumericRangeTypeFilter;

import java.util.Iterator;

public class NumericRangeOfSkuPricePerBasicUnit implements Iterable<NumericRange>
{

	@Override
	public Iterator<NumericRange> iterator()
	{
		final NumericRangeTypeFilter typeFilter = new NumericRangeTypeFilter();
		{
			typeFilter.rangeKey = "Sku_PricePerBasicUnit";
		}
		
		final NumericRangeFilter rangeFilter = new NumericRangeFilter();
		{
			rangeFilter.state = EntityState.Active;
			rangeFilter.typeFilter = typeFilter;
		}
		
		return SfaApp.getInstance().getDao(NumericRange.class).getByFilter(rangeFilter).iterator();
	}

}
