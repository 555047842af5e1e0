/*
 * Maps scenario step definitions to tblScenarioStepDefinition through ORMLite. updateFromJson only
 * calls the base implementation, so parsing and any JSON, SQL or Sfa exception come from there.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.ScenarioStepDefinitionBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblScenarioStepDefinition")
public class ScenarioStepDefinition extends ScenarioStepDefinitionBase implements Serializable
	{
	private static final long serialVersionUID = 2041787065235975058L;
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
