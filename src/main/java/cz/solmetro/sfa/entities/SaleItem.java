/*
 * Maps a sale line to tblSaleItem through ORMLite. The full constructor ties the line to a sale, a
 * SKU, a document item type and a promo action, and getJsonData wraps it in the nested Json
 * subclass.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SaleItemBase;

@DatabaseTable(tableName = "tblSaleItem")
public class SaleItem extends SaleItemBase
	{

	private static final long serialVersionUID = 1L;

	public SaleItem()
		{
		super();
		}
	
	public SaleItem(Sale sale, Sku sku, FinancialDocumentItemType documentItemType, PromoAction promoAction)
		{
		super(sale, sku, documentItemType, promoAction);
		}

	@Override
	public Object getJsonData()
		{
		return new Json(this);
		}

	public static class Json extends SaleItemBase.Json
		{

		public Json(SaleItem orderItem)
			{
			super(orderItem);
			}

		}
	}
