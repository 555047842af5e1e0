/*
 * Maps a sale to the tblSale table through ORMLite and gives its JSON form by wrapping itself in
 * the nested Json subclass of the base Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SaleBase;

@DatabaseTable(tableName = "tblSale")
public class Sale extends SaleBase
	{

	private static final long serialVersionUID = 1L;

	public Sale()
		{
		super();
		}
	
	/**
	 * Builds the sale from a cash register and an activity and saves it right away, so any failure
	 * from save leaves the constructor as an exception.
	 */
	public Sale(CashRegister cashRegister, ActivitySfa activitySfa) throws Exception
		{
		super(cashRegister, activitySfa);
		
		save();
		}
	
	@Override
	public Object getJsonData()
		{
		return new Json(this);
		}

	public static class Json extends SaleBase.Json
		{

		public Json(Sale order)
			{
			super(order);
			}

		}
	}
