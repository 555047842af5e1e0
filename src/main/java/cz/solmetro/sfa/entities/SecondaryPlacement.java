/*
 * Maps secondary placements to tblSecondaryPlacement through ORMLite and handles JSON in both
 * directions. updateFromJson fills the entity by calling the base, and getJsonData wraps the
 * entity in a nested Json subclass for output.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SecondaryPlacementBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacement")
public class SecondaryPlacement extends SecondaryPlacementBase implements Serializable
	{
	private static final long serialVersionUID = 855542057747917598L;

	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}

	@Override
	public Object getJsonData()
		{
		return new Json(this);
		}

	public static class Json extends SecondaryPlacementBase.Json
		{

		public Json(SecondaryPlacement entity)
			{
			super(entity);
			}

		}

	}
