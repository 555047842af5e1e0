/*
 * Stores one customer stop of a trip template as a database row and keeps it in step with a server
 * through the upload support inherited from UploadableEntity. The constructor and setters call
 * requestUpload, passing old and new values. updateFromJson overwrites every column from a server
 * record and then calls setNotChanged, as finishUpload also does. The related template, customer
 * and scenario are not held as fields; each getter loads them through a DAO on every call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TripTemplateItemBase extends UploadableEntity implements Serializable {

	private static final long serialVersionUID = -8449356873629923366L;

	public static final String TABLE_NAME = "tblTripTemplateItem";
	public static final String FIELD_NAME_TRIP_TEMPLATE_ID = "trip_template_id";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_ACTIVITY_ASSIGNING_SCENARIO_ID = "activity_assigning_scenario_id";

	@DatabaseField(columnName = FIELD_NAME_TRIP_TEMPLATE_ID, canBeNull = false)
	private UUID tripTemplateId;

	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = false)
	private UUID customerId;

	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private Integer position;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState state;

	@DatabaseField(columnName = FIELD_NAME_ACTIVITY_ASSIGNING_SCENARIO_ID, canBeNull = true)
	private UUID _activityAssigningScenarioId;

	public TripTemplateItemBase() {
	}

	/**
	 * Both arguments must be non-null. The new item starts Active and copies its template's
	 * database handle before requestUpload runs, so it shares the template's store.
	 */
	public TripTemplateItemBase(TripTemplate template, Customer customer, int position) {
		this.customerId = customer.getId();
		this.tripTemplateId = template.getId();
		this.state = EntityState.Active;
		this.position = position;
		this.setDb(template.getDb());
		requestUpload();
	}

	@JSON(include = false)
	public UUID getTripTemplateId() {
		return tripTemplateId;
	}

	@JSON(include = false)
	public TripTemplate getTripTemplate() {
		return getDao(TripTemplate.class).load(tripTemplateId);
	}

	/**
	 * Returns the same value as getTripTemplateId. Only this getter is included in JSON output;
	 * getCustomerUid pairs with getCustomerId the same way.
	 */
	@JSON(include = true)
	public UUID getTripTemplateUid() {
		return this.tripTemplateId;
	}

	@JSON(include = false)
	public UUID getCustomerId() {
		return customerId;
	}

	@JSON(include = false)
	public Customer getCustomer() {
		// Unlike the template and scenario lookups, the customer lookup is scoped to the tenant of
		// this item's database.
		return getDao(Customer.class).load(customerId, getDb().getTenant());
	}

	@JSON(include = true)
	public UUID getCustomerUid() {
		return this.customerId;
	}

	@JSON(include = true)
	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		requestUpload(this.position, position);
		this.position = position;
	}

	@JSON(include = true)
	public EntityState getState() {
		return state;
	}

	public void setState(EntityState state) {
		requestUpload(this.state, state);
		this.state = state;
	}

	@JSON(include = true)
	public UUID getActivityAssigningScenarioId() {
		return this._activityAssigningScenarioId;
	}

	@JSON(include = false)
	public Scenario getActivityAssigningScenario() {
		return getDao(Scenario.class).load(_activityAssigningScenarioId);
	}

	public void setActivityAssigningScenario(Scenario scenario) {
		// Java evaluates arguments left to right, so requestUpload receives the old id first. The
		// assignment in the second argument then stores and passes the new id.
		requestUpload(this._activityAssigningScenarioId, this._activityAssigningScenarioId = getNullableId(scenario));
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {

		// "Id" must hold a UUID string; otherwise UUID.fromString throws IllegalArgumentException.
		setId(UUID.fromString(json.getString("Id")));

		Boolean required = false;

		// Required
		UUID newTripTemplateId = JsonUtility.GetUUID(json, "TripTemplateId", required);
		UUID newCustomerId = JsonUtility.GetUUID(json, "CustomerId", required);
		// Unlike the other fields, Position is read with org.json getInt. That call throws
		// JSONException when the key is missing or not numeric.
		Integer newPosition = json.getInt("Position");
		EntityState newState = JsonUtility.GetEnum(json, "State", required, EntityState.class);

		// Nullable
		UUID newActivityAssigningScenarioId = JsonUtility.GetUUID(json, "ActivityAssigningScenarioId", true);

		// Fields are written directly rather than through the setters, so server data requests no
		// upload. setNotChanged then clears any pending change.
		updateProperties(newTripTemplateId, newCustomerId, newPosition, newState, newActivityAssigningScenarioId);

		setNotChanged();
	}

	private void updateProperties(UUID newTripTemplateId, UUID newCustomerId, Integer newPosition, EntityState newState, UUID newActivityAssigningScenarioId) {

		this.tripTemplateId = newTripTemplateId;
		this.customerId = newCustomerId;
		this.position = newPosition;
		this.state = newState;
		this._activityAssigningScenarioId = newActivityAssigningScenarioId;
	}
	
	/**
	 * Sorts ascending by position, so positions 2, 0, 1 come out as 0, 1, 2. An item with a null
	 * position makes compareTo throw NullPointerException.
	 */
	public static Comparator<TripTemplateItem> positionComparator =
      new Comparator<TripTemplateItem>() {
        public int compare(TripTemplateItem first, TripTemplateItem second) {
          return first.getPosition().compareTo(second.getPosition());
        }
      };


	
	/**
	 * On upload completion only the change flag is cleared; no field values are altered.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}
}
