/*
 * Maps the ORMLite table tblProductScopeDefinition onto ProductScopeDefinitionBase, which supplies
 * every column and the JSON parsing. The class only adds the table annotation and Serializable
 * support.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.ProductScopeDefinitionBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblProductScopeDefinition")
public class ProductScopeDefinition extends ProductScopeDefinitionBase implements Serializable
{
	private static final long serialVersionUID = 2663807474327714033L;

	public ProductScopeDefinition()
	{
	}

	/**
	 * Adds nothing to the base class and passes the whole JSON object to its parser.
	 */
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
	}

}
