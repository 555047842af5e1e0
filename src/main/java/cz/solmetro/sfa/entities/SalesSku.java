/*
 * Maps sales SKU rows to tblSalesSku through ORMLite and exposes them through ISalesSkuWrapper.
 * updateFromJson only calls the base, so JSON parsing and its JSON, SQL and Sfa exceptions all
 * come from there.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;
import cz.solmetro.sfa.entities.base.SalesSkuBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSalesSku")
public class SalesSku extends SalesSkuBase implements Serializable, ISalesSkuWrapper
	{
	private static final long serialVersionUID = -7027309398513250516L;
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
