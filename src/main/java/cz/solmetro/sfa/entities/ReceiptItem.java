/*
 * Receipt line entity mapped by ORMLite to tblReceiptItem, created by copying either an existing
 * receipt item or a sale item into a given receipt.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ReceiptItemBase;

@DatabaseTable(tableName = "tblReceiptItem")
public class ReceiptItem extends ReceiptItemBase
{
	private static final long	serialVersionUID	= 1L;

	public ReceiptItem()
	{}

	/**
	 * Unlike the Receipt constructors, these copy constructors do not save the new item.
	 */
	public ReceiptItem(Receipt receipt, ReceiptItem source)
	{
		super(receipt, source);
	}

	public ReceiptItem(Receipt receipt, SaleItem source)
	{
		super(receipt, source);
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends ReceiptItemBase.Json
	{
		public Json(ReceiptItem receiptItem)
		{
			super(receiptItem);
		};
	}
}
