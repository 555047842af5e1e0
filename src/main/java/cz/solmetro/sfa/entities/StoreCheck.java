/*
 * Binds store check records to tblStoreCheck and exposes them as Serializable name providers,
 * inheriting columns and JSON parsing from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.StoreCheckBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblStoreCheck")
public class StoreCheck extends StoreCheckBase implements Serializable, INameProvider {
	private static final long serialVersionUID = -3356629600260883357L;

	/**
	 * Delegates entirely to the base update; nothing is parsed here.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
