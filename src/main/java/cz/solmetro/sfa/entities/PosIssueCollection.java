/*
 * Collection of point-of-sale issues, either empty or built from a PosIssueFilter by the base
 * class.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.PosIssueCollectionBase;
import cz.solmetro.sfa.filters.PosIssueFilter;

public class PosIssueCollection extends PosIssueCollectionBase
{

	public PosIssueCollection()
	{
		super();
	}

	public PosIssueCollection(PosIssueFilter filter)
	{
		super(filter);
	}	
}
