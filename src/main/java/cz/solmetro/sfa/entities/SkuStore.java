/*
 * Maps SKU store records onto the tblSkuStore table through the ORMLite annotation and exposes
 * them as Serializable name providers, with all columns inherited from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuStoreBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuStore")
public class SkuStore extends SkuStoreBase implements Serializable, INameProvider {
	private static final long serialVersionUID = 8195356358622593028L;

	/**
	 * Adds nothing to the base JSON update, so any change to parsing belongs in SkuStoreBase.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
