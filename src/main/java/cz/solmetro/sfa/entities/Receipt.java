/*
 * Receipt entity mapped by ORMLite to tblReceipt. The constructors that build a receipt from a
 * sale, from another receipt or from a cash register and cash reason persist it immediately by
 * calling save.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.base.ReceiptBase;

@DatabaseTable(tableName = "tblReceipt")
public class Receipt extends ReceiptBase
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * The no-argument constructor does not save; ORMLite needs it to create instances when loading
	 * rows.
	 */
	public Receipt()
	{}

	public Receipt(Sale sale) throws Exception
	{
		super(sale);
		save();
	}

	public Receipt(Receipt receipt) throws Exception
	{
		super(receipt);
		save();
	}

	public Receipt(CashRegister cashRegister, SfaDecimal cashReason) throws Exception
	{
		super(cashRegister, cashReason);
		save();
	}

	/**
	 * JSON output goes through the nested Json class, which adds nothing to the base JSON form.
	 */
	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends ReceiptBase.Json
	{
		public Json(Receipt receipt)
		{
			super(receipt);
		};
	}
}
