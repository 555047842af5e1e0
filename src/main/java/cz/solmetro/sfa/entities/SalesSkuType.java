/*
 * Maps sales SKU types to tblSalesSkuType through ORMLite. The updateFromJson override adds
 * nothing to the base, which does all the parsing and may throw JSON, SQL or Sfa exceptions.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SalesSkuTypeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSalesSkuType")
public class SalesSkuType extends SalesSkuTypeBase implements Serializable
	{
	private static final long serialVersionUID = 7256850307921730978L;
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
