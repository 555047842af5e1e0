/*
 * ORMLite entity for the merchandiser table. All of its columns and its JSON mapping are inherited
 * from MerchandiserBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.MerchandiserBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchandiser
 */
@DatabaseTable(tableName = "tblMerchandiser")
public class Merchandiser extends MerchandiserBase
{
	private static final long serialVersionUID = 5149819583264647931L;

	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
	{
		// Only delegates, so JSON parsing is exactly what MerchandiserBase does.
		super.updateFromJson(jsonObject);
	}
}
