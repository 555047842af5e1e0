/*
 * ORM entity for reasons attached to point-of-sale issues, mapped to table tblPosIssueReason; it
 * is serializable and provides a name.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.PosIssueReasonBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPosIssueReason")
public class PosIssueReason extends PosIssueReasonBase implements Serializable, INameProvider
{
	private static final long serialVersionUID = 5633206991054892084L;

	/**
	 * Delegates JSON import to the base class without extra handling.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);		
	}
}
