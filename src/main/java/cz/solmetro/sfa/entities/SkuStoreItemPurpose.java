/*
 * Binds SKU store item purpose records to tblSkuStoreItemPurpose and exposes them as Serializable
 * name providers, inheriting all columns and JSON parsing from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuStoreItemPurposeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuStoreItemPurpose")
public class SkuStoreItemPurpose extends SkuStoreItemPurposeBase implements Serializable, INameProvider {
	private static final long serialVersionUID = 5014544122636250105L;

	/**
	 * Delegates entirely to the base update, so no fields are parsed here.
	 */
	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
