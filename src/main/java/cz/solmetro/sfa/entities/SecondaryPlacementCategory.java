/*
 * Maps secondary placement categories to tblSecondaryPlacementCategory through ORMLite. The class
 * declares INameProvider and Comparable but implements neither itself, so getName and compareTo
 * come from the base class. updateFromJson only calls the base.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SecondaryPlacementCategoryBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementCategory")
public class SecondaryPlacementCategory extends SecondaryPlacementCategoryBase implements INameProvider, Serializable,
		Comparable<SecondaryPlacementCategory>
	{
	private static final long serialVersionUID = 8801086028591739015L;
		
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
		{
		super.updateFromJson(jsonObject);
		}
	}
