/*
 * Carries one row of a POS issue list, combining issue, customer, SKU and reason details in public
 * final fields that the constructor sets once and nothing changes afterwards.
 */
package cz.solmetro.sfa.data;

import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.ui.pos.PosIssueCustomFilter;

import java.util.ArrayList;
import java.util.List;

public class PosIssueListData {
	
	public final int posIssueId;	
	public final SfaDate issuedDate;	
	public final String customerName;
	public final String skuName;
	public final String skuCode;
	public final int amount;
	public final String reasonName;
	public final String description;
	
	/**
	 * Boxed so that a missing piece price can be null, unlike the primitive posIssueId and amount,
	 * which always hold a number.
	 */
	public final Double pricePcs;
	
	public final String customerCity;
	public final String customerStreet;
	
	public PosIssueListData(
			int posIssueId,
			SfaDate issuedDate,
			String customerName,
			String skuName,
			String skuCode,
			int amount, 
			String reasonName,
			String description,
			Double pricePcs,
			String customerCity,
			String customerStreet) {
		
		this.posIssueId = posIssueId;		
		this.issuedDate = issuedDate;		
		this.customerName = customerName;		
		this.skuName = skuName;
		this.skuCode = skuCode;
		this.amount = amount;
		this.reasonName = reasonName;
		this.description = description;
		
		this.pricePcs = pricePcs;
		
		this.customerCity = customerCity;
		this.customerStreet = customerStreet;
		
	}
	
	public static List<PosIssueListData> getByFilter(PosIssueCustomFilter filter) {
		
		SelectCommand commnad = new SelectCommand();
		
		List<PosIssueListData> result = new ArrayList<PosIssueListData>();
		
		return result;
	}
}
