/*
 * Null-object implementation of ICustomerOptimization that holds no data. Every getter returns
 * null and every setter discards its argument, so a value set is never read back.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.Date;
import java.util.UUID;

public class NullCustomerOptimization implements ICustomerOptimization
{


	@Override
	public Date getLastRealizedActivityDate()
	{
		return null;
	}

	/**
	 * Discards the date, so a following getLastRealizedActivityDate still returns null; the other
	 * three setters behave the same way.
	 */
	@Override
	public void setLastRealizedActivityDate(Date lastRealizedActivity)
	{

	}

	@Override
	public Date getLastRealizedVisitDate()
	{
		return null;
	}


	@Override
	public UUID getLastRealizedActivityId()
	{
		return null;
	}

	@Override
	public void setLastRealizedActivityId(UUID lastActivityId)
	{

	}

	@Override
	public UUID getLastRealizedVisitId()
	{
		return null;
	}


	@Override
	public Date getLastActivityDateForList()
	{
		return null;
	}

	@Override
	public void setLastActivityDateForList(Date lastActivityDateForList)
	{

	}
	@Override
	public UUID getLastActivityForListId()
	{
		return null;
	}

	@Override
	public void setLastActivityForListId(UUID lastActivityForListId)
	{

	}


	/**
	 * Returns null rather than 0, so unboxing the result into an int throws NullPointerException;
	 * getLoyaltyPointLastQuarter does the same.
	 */
	@Override
	public Integer getLoyaltyPoints()
	{
		return null;
	}

	@Override
	public Integer getLoyaltyPointLastQuarter()
	{
		return null;
	}

	@Override
	public SfaDecimal getInvoiceUnpaidSum()
	{
		return null;
	}

	@Override
	public SfaDecimal getInvoiceUnpaidOverdueSum()
	{
		return null;
	}
}
