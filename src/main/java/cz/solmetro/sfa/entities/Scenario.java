/*
 * Maps scenarios to tblScenario through ORMLite, with every field in the base class.
 * updateFromJson passes the JSON object unchanged to the base implementation.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.ScenarioBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblScenario")
public class Scenario extends ScenarioBase implements Serializable
	{
	private static final long serialVersionUID = 2634888396726258809L;
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
