/*
 * Binds trip template items to tblTripTemplateItem; its constructors and JSON handling simply
 * delegate to the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.TripTemplateItemBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblTripTemplateItem")
public class TripTemplateItem extends TripTemplateItemBase implements Serializable {
	private static final long serialVersionUID = -3689048786456110637L;

	public TripTemplateItem() {
	}

	/**
	 * The base class receives the template, the customer and the index, presumably the item's
	 * position, unchanged.
	 */
	public TripTemplateItem(final TripTemplate tripTemplate, final Customer customer, final int index) {
		super(tripTemplate, customer, index);
	}

	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}
}
