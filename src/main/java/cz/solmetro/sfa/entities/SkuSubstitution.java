/*
 * Binds SKU substitution records to tblSkuSubstitution, inheriting all columns and JSON handling
 * from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuSubstitutionBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuSubstitution")
public class SkuSubstitution extends SkuSubstitutionBase {
	private static final long serialVersionUID = 8692844218906009591L;

	/**
	 * Delegates entirely to the base class; nothing extra is parsed here.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
