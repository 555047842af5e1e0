/*
 * Maps scenario steps to tblScenarioStep through ORMLite. Its updateFromJson override only calls
 * the base, so a step is filled from JSON exactly as the base defines.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.ScenarioStepBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblScenarioStep")
public class ScenarioStep extends ScenarioStepBase implements Serializable
	{
	private static final long serialVersionUID = -8934550388037669107L;
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
