/*
 * Maps secondary placement instances to tblSecondaryPlacementInstance through ORMLite. The
 * no-argument constructor serves ORMLite's reflective creation, and the two-argument one links an
 * instance to an activity and a placement. updateFromJson only calls the base.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SecondaryPlacementInstanceBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementInstance")
public class SecondaryPlacementInstance extends SecondaryPlacementInstanceBase
	{

	private static final long serialVersionUID = -4193649494966012748L;

	public SecondaryPlacementInstance()
		{
		super();
		}

	public SecondaryPlacementInstance(ActivitySfa activitySfa, SecondaryPlacement secondaryPlacement)
		{
		super(activitySfa, secondaryPlacement);
		}
	
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}

	}
