/*
 * Collection of point-of-sale issue reasons, built empty, from an existing list, or from a filter;
 * all loading is left to the base class.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.entities.base.PosIssueReasonCollectionBase;
import cz.solmetro.sfa.filters.PosIssueReasonFilter;

import java.util.List;

public class PosIssueReasonCollection extends PosIssueReasonCollectionBase
{		
	public PosIssueReasonCollection()
	{
		super();
	}

	public PosIssueReasonCollection(List<PosIssueReason> reasons)
	{
		super(reasons);
	}

	public PosIssueReasonCollection(PosIssueReasonFilter filter)
	{
		super(filter);
	}	
}
