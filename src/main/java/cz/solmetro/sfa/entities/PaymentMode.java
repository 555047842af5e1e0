/*
 * ORM entity for payment modes, mapped to table tblPaymentMode; all fields and JSON handling come
 * from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.PaymentModeBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPaymentMode")
public class PaymentMode extends PaymentModeBase
{
	private static final long serialVersionUID = -3973735367886127247L;

	/**
	 * Adds nothing to the base import; the exceptions declared are those the base method can
	 * raise.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);		
	}
}
