/*
 * ORMLite-mapped row of tblSecondaryPlacementInstanceSku that ties a placement instance to one of
 * its SKUs. All fields and the JSON loading live in the base class, which updateFromJson passes
 * straight to.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SecondaryPlacementInstanceSkuBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementInstanceSku")
public class SecondaryPlacementInstanceSku extends SecondaryPlacementInstanceSkuBase implements Serializable
{	
	private static final long serialVersionUID = -7025560443775469668L;

	public SecondaryPlacementInstanceSku()
	{
		super();
	}
	
	/**
	 * Builds a new link row for the given instance and SKU through the base constructor.
	 */
	public SecondaryPlacementInstanceSku(SecondaryPlacementInstance secondaryPlacementInstance, SecondaryPlacementSku secondaryPlacementSku)
	{
		super(secondaryPlacementInstance, secondaryPlacementSku);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
