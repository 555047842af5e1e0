/*
 * Binds trip templates to tblTripTemplate, adding a copy constructor, a locale-aware comparator by
 * name and an area lookup. getArea returns the stored org unit, or else the first occupied area.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.entities.base.TripTemplateBase;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblTripTemplate")
public class TripTemplate extends TripTemplateBase implements Serializable, INameProvider {
	private static final long serialVersionUID = -7544482481572399519L;

	public TripTemplate() {
	}

	public TripTemplate(final TripTemplate tripTemplate) {
		super(tripTemplate);
	}

	/**
	 * A shared mutable static field. Each comparison fetches a Collator for the default locale, so
	 * the order follows that locale's rules rather than raw character codes.
	 */
	public static Comparator<TripTemplate> nameComparator = new Comparator<TripTemplate>() {
		public int compare(TripTemplate one, TripTemplate other) {
			return Collator.getInstance().compare(one.getName(), other.getName());
		};
	};

	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {
		super.updateFromJson(updater);
	}

	/**
	 * Kept out of flexjson serialization, so writing a template out never triggers this lookup.
	 */
	@JSON(include = false)
	public OrgUnit getArea() {
		// A template whose org unit id finds no record falls through to the default below.
		final OrgUnit area = getDao(OrgUnit.class).load(getOrgUnitId());
		if (null != area) {
			return area;
		}

		// preselect default area when no value is stored
		final OccupiedAreas occupiedAreas = new OccupiedAreas();
		// Takes the first unit returned by OccupiedAreas, so the default follows that query's
		// order.
		return new IterableAsList<OrgUnit>(occupiedAreas).get(0);
	}
}
