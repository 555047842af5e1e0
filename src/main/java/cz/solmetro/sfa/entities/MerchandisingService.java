/*
 * ORMLite entity for the merchandising service table. It inherits its columns and its JSON parsing
 * from MerchandisingServiceBase and adds no state of its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.MerchandisingServiceBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchandising service
 */
@DatabaseTable(tableName = "tblMerchandisingService")
public class MerchandisingService extends MerchandisingServiceBase
{
	private static final long serialVersionUID = 9041433811311765340L;

	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
	{
		// Nothing is done after the base-class parsing, so every key is handled by
		// MerchandisingServiceBase.
		super.updateFromJson(jsonObject);

	}
}
