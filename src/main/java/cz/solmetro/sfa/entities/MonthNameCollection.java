/*
 * Typed list of MonthName values that adds in-place sorting by each month's position.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;

import java.util.Collections;
import java.util.Comparator;

public class MonthNameCollection extends CollectionBase<MonthName>
{
	public void sortByPosition()
	{
		Collections.sort(this, new Comparator<MonthName>()
		{
			@Override
			public int compare(MonthName monthName, MonthName monthName2)
			{
				// The int positions widen exactly to double, so this orders them like an integer
				// comparison: 3 before 10.
				return Double.compare(monthName.getPosition(), monthName2.getPosition());
			}
		});
	}
}
