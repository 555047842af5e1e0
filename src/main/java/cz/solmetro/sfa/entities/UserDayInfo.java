/*
 * Binds per-day user info to tblUserDayInfo, with a constructor for a given SfaDate and JSON
 * handling that delegates to the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.base.UserDayInfoBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblUserDayInfo")
public class UserDayInfo extends UserDayInfoBase implements Serializable {
	private static final long serialVersionUID = -6460166163305859487L;

	public UserDayInfo() {
	}

	/**
	 * The day is passed to the base class as is; any normalisation happens there.
	 */
	public UserDayInfo(final SfaDate day) {
		super(day);
	}

	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
