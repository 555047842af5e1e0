/*
 * Binds SKU type records to tblSkuType and exposes them as Serializable name providers, relying on
 * the base class for columns and JSON parsing.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuTypeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuType")
public class SkuType extends SkuTypeBase implements Serializable, INameProvider {
	private static final long serialVersionUID = -551798913072596085L;

	/**
	 * Pure delegation, so any field handling lives in SkuTypeBase.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
