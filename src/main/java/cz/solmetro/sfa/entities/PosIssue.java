/*
 * ORM entity for point-of-sale issues, mapped to table tblPosIssue; its state and JSON handling
 * live in the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.PosIssueBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPosIssue")
public class PosIssue extends PosIssueBase implements IPosEntity
{
	private static final long serialVersionUID = -6670612507602439246L;

	public PosIssue()
	{
		super();
	}

	/**
	 * Passes the SKU, customer and activity to the base constructor, which decides how they are
	 * stored.
	 */
	public PosIssue(Sku sku, Customer customer, ActivitySfa activity)
	{
		super(sku, customer, activity);
	}

	/**
	 * Only delegates to the base import; it adds no fields of its own.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
	}
}
