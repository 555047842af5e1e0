/*
 * Maps one business case row of tblBusinessCase through ORMLite and moves it to and from JSON.
 * Each column has a getter and a setter; every setter saves the old value, assigns the new one and
 * passes both to the inherited requestUpload. Columns holding another record's UUID also get a
 * lookup method that loads that record through getDao on each call. updateFromJson fills the
 * fields from an incoming JSONObject by assigning them directly, so it makes no requestUpload
 * calls for them. getJsonData wraps the current values in a Json snapshot for output, and
 * finishUpload only calls the inherited setNotChanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name comes from Fields.TABLE_NAME, so the annotation and the constant that other code
 * queries with always name the same table.
 */
@DatabaseTable(tableName = BusinessCase.Fields.TABLE_NAME)
public class BusinessCase extends UploadableEntity implements IJsonProvider {
	private static final long serialVersionUID = 1L;
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessCase";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String CURRENT_PHASE_ID = "current_phase_id";
		public static final String PROBABILITY = "probability";
		public static final String REVENUE_FROM_DATE = "revenue_from_date";
		public static final String REVENUE_TO_DATE = "revenue_to_date";
		public static final String NOMINAL_REVENUE = "nominal_revenue";
		public static final String WEIGHTED_REVENUE = "weighted_revenue";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String ORG_UNIT_ID = "org_unit_id";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_DATETIME = "created_datetime";
		public static final String EXPECTED_CLOSING_DATE = "expected_closing_date";
		public static final String CLOSED_DATETIME = "closed_datetime";
		public static final String UPDATED_DATETIME = "updated_datetime";
		public static final String TYPE_ID = "type_id";
		public static final String RESULT_REASON_ID = "result_reason_id";
		public static final String CRUCIAL_CONTACT_ID = "crucial_contact_id";
	}
	/**
	 * Read-only serialization view: every field is final and set once in the constructor, so it
	 * shows the entity as it was when getJsonData ran. The getters return the entity's own field
	 * references, so the SfaDate, SfaDecimal and Date objects are shared with the entity, not
	 * copied.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;
		public final UUID currentPhaseId;
		public final SfaDecimal probability;
		public final SfaDate revenueFromDate;
		public final SfaDate revenueToDate;
		public final SfaDecimal nominalRevenue;
		public final SfaDecimal weightedRevenue;
		public final UUID customerId;
		public final UUID orgUnitId;
		public final UUID createdById;
		public final Date createdDatetime;
		public final SfaDate expectedClosingDate;
		public final Date closedDatetime;
		public final Date updatedDatetime;
		public final UUID typeId;
		public final UUID resultReasonId;
		public final UUID crucialContactId;
		
		public Json(BusinessCase bc) {
			// The base SfaEntity.Json constructor runs first and fills whatever common fields it
			// holds; the lines below add only the columns declared in this class.
			super(bc);
			code = bc.getCode();
			name = bc.getName();
			description = bc.getDescription();
			state = bc.getState();
			currentPhaseId = bc.getCurrentPhaseId();
			probability = bc.getProbability();
			revenueFromDate = bc.getRevenueFromDate();
			revenueToDate = bc.getRevenueToDate();
			nominalRevenue = bc.getNominalRevenue();
			weightedRevenue = bc.getWeightedRevenue();
			customerId = bc.getCustomerId();
			orgUnitId = bc.getOrgUnitId();
			createdById = bc.getCreatedById();
			createdDatetime = bc.getCreatedDatetime();
			expectedClosingDate = bc.getExpectedClosingDate();
			closedDatetime = bc.getClosedDatetime();
			updatedDatetime = bc.getUpdatedDatetime();
			typeId = bc.getTypeId();
			resultReasonId = bc.getResultReasonId();
			crucialContactId = bc.getCrucialContactId();
		}
	}

	/**
	 * canBeNull = false makes ORMLite declare the column NOT NULL when it builds the schema; this
	 * holds for every column here except expected closing date, closed datetime, result reason and
	 * crucial contact.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CODE)
	private String code;
	public String getCode() {return code;}
	
	/**
	 * The same three steps are used by every setter in this class.
	 */
	public void setCode(String code) {
		// The old value has to be read before the assignment; if the two lines were swapped,
		// requestUpload would get the new value twice.
		String sv = this.code;
		this.code = code;
		requestUpload(sv, this.code);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.NAME)
	private String name;
	public String getName() {return name;}
	
	public void setName(String name) {
		String sv = this.name;
		this.name = name;
		requestUpload(sv, this.name);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION)
	private String description;
	public String getDescription() {return description;}
	
	public void setDescription(String description) {
		String sv = this.description;
		this.description = description;
		requestUpload(sv, this.description);
	}

	/**
	 * SfaEnumType is the persister ORMLite uses to store the EntityState enum in this column.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState state;
	public EntityState getState() {return state;}
	
	public void setState(EntityState state) {
		EntityState sv = this.state;
		this.state = state;
		requestUpload(sv, this.state);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.CURRENT_PHASE_ID)
	private UUID currentPhaseId;
	public UUID getCurrentPhaseId() {return currentPhaseId;}
	
	/**
	 * No result is cached: each call runs a DAO load by the current currentPhaseId, so after
	 * setCurrentPhaseId the next call returns the newly referenced phase.
	 */
	public BusinessCasePhase getCurrentPhase() {
		return getDao(BusinessCasePhase.class).load(currentPhaseId);
	}
	
	public void setCurrentPhaseId(UUID currentPhaseId) {
		UUID sv = this.currentPhaseId;
		this.currentPhaseId = currentPhaseId;
		requestUpload(sv, this.currentPhaseId);
	}

	/**
	 * The setter takes any SfaDecimal; no range is checked here.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.PROBABILITY, persisterClass = SfaDecimalType.class)
	private SfaDecimal probability;
	public SfaDecimal getProbability() {return probability;}
	
	public void setProbability(SfaDecimal probability) {
		SfaDecimal sv = this.probability;
		this.probability = probability;
		requestUpload(sv, this.probability);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.REVENUE_FROM_DATE, persisterClass = SfaDateType.class)
	private SfaDate revenueFromDate;
	public SfaDate getRevenueFromDate() {return revenueFromDate;}
	
	public void setRevenueFromDate(SfaDate revenueFromDate) {
		SfaDate sv = this.revenueFromDate;
		this.revenueFromDate = revenueFromDate;
		requestUpload(sv, this.revenueFromDate);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.REVENUE_TO_DATE, persisterClass = SfaDateType.class)
	private SfaDate revenueToDate;
	public SfaDate getRevenueToDate() {return revenueToDate;}
	
	public void setRevenueToDate(SfaDate revenueToDate) {
		SfaDate sv = this.revenueToDate;
		this.revenueToDate = revenueToDate;
		requestUpload(sv, this.revenueToDate);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.NOMINAL_REVENUE, persisterClass = SfaDecimalType.class)
	private SfaDecimal nominalRevenue;
	public SfaDecimal getNominalRevenue() {return nominalRevenue;}
	
	public void setNominalRevenue(SfaDecimal nominalRevenue) {
		SfaDecimal sv = this.nominalRevenue;
		this.nominalRevenue = nominalRevenue;
		requestUpload(sv, this.nominalRevenue);
	}

	/**
	 * Weighted revenue is a stored column of its own; nothing in this class recomputes it when
	 * probability or nominal revenue change.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.WEIGHTED_REVENUE, persisterClass = SfaDecimalType.class)
	private SfaDecimal weightedRevenue;
	public SfaDecimal getWeightedRevenue() {return weightedRevenue;}
	
	public void setWeightedRevenue(SfaDecimal weightedRevenue) {
		SfaDecimal sv = this.weightedRevenue;
		this.weightedRevenue = weightedRevenue;
		requestUpload(sv, this.weightedRevenue);
	}

	/**
	 * index = true gives customer_id a database index, which speeds up queries that filter
	 * business cases by customer.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID customerId;
	public UUID getCustomerId() {return customerId;}
	
	public cz.solmetro.sfa.entities.Customer getCustomer() {
		return getDao(cz.solmetro.sfa.entities.Customer.class).load(customerId);
	}
	
	public void setCustomerId(UUID customerId) {
		UUID sv = this.customerId;
		this.customerId = customerId;
		requestUpload(sv, this.customerId);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.ORG_UNIT_ID)
	private UUID orgUnitId;
	public UUID getOrgUnitId() {return orgUnitId;}
	
	public OrgUnit getOrgUnit() {
		return getDao(OrgUnit.class).load(orgUnitId);
	}
	
	public void setOrgUnitId(UUID orgUnitId) {
		UUID sv = this.orgUnitId;
		this.orgUnitId = orgUnitId;
		requestUpload(sv, this.orgUnitId);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.CREATED_BY_ID)
	private UUID createdById;
	public UUID getCreatedById() {return createdById;}
	
	public User getCreatedBy() {
		return getDao(User.class).load(createdById);
	}
	
	public void setCreatedById(UUID createdById) {
		UUID sv = this.createdById;
		this.createdById = createdById;
		requestUpload(sv, this.createdById);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.CREATED_DATETIME)
	private Date createdDatetime;
	public Date getCreatedDatetime() {return createdDatetime;}
	
	public void setCreatedDatetime(Date createdDatetime) {
		Date sv = this.createdDatetime;
		this.createdDatetime = createdDatetime;
		requestUpload(sv, this.createdDatetime);
	}

	/**
	 * Nullable column, and updateFromJson reads it with the flag set to true.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.EXPECTED_CLOSING_DATE, persisterClass = SfaDateType.class)
	private SfaDate expectedClosingDate;
	public SfaDate getExpectedClosingDate() {return expectedClosingDate;}
	
	public void setExpectedClosingDate(SfaDate expectedClosingDate) {
		SfaDate sv = this.expectedClosingDate;
		this.expectedClosingDate = expectedClosingDate;
		requestUpload(sv, this.expectedClosingDate);
	}

	/**
	 * Nullable column; in updateFromJson it is read with the flag set to true, as for the other
	 * nullable columns.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.CLOSED_DATETIME)
	private Date closedDatetime;
	public Date getClosedDatetime() {return closedDatetime;}
	
	public void setClosedDatetime(Date closedDatetime) {
		Date sv = this.closedDatetime;
		this.closedDatetime = closedDatetime;
		requestUpload(sv, this.closedDatetime);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.UPDATED_DATETIME)
	private Date updatedDatetime;
	public Date getUpdatedDatetime() {return updatedDatetime;}
	
	public void setUpdatedDatetime(Date updatedDatetime) {
		Date sv = this.updatedDatetime;
		this.updatedDatetime = updatedDatetime;
		requestUpload(sv, this.updatedDatetime);
	}

	@DatabaseField(canBeNull = false, columnName = Fields.TYPE_ID)
	private UUID typeId;
	public UUID getTypeId() {return typeId;}
	
	public BusinessCaseType getType() {
		return getDao(BusinessCaseType.class).load(typeId);
	}
	
	public void setTypeId(UUID typeId) {
		UUID sv = this.typeId;
		this.typeId = typeId;
		requestUpload(sv, this.typeId);
	}

	/**
	 * Nullable reference, so getResultReason may pass a null id to load; the DAO decides what
	 * comes back in that case.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.RESULT_REASON_ID)
	private UUID resultReasonId;
	public UUID getResultReasonId() {return resultReasonId;}
	
	public AcquisitionResultReason getResultReason() {
		return getDao(AcquisitionResultReason.class).load(resultReasonId);
	}
	
	public void setResultReasonId(UUID resultReasonId) {
		UUID sv = this.resultReasonId;
		this.resultReasonId = resultReasonId;
		requestUpload(sv, this.resultReasonId);
	}

	/**
	 * Also nullable, so getCrucialContact can likewise call load with a null id.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.CRUCIAL_CONTACT_ID)
	private UUID crucialContactId;
	public UUID getCrucialContactId() {return crucialContactId;}
	
	public CustomerContact getCrucialContact() {
		return getDao(CustomerContact.class).load(crucialContactId);
	}
	
	public void setCrucialContactId(UUID crucialContactId) {
		UUID sv = this.crucialContactId;
		this.crucialContactId = crucialContactId;
		requestUpload(sv, this.crucialContactId);
	}
	
	/**
	 * The JSON keys are the PascalCase forms of the Json field names. The flag passed to each
	 * JsonUtility call is true for exactly the four columns declared canBeNull = true and false
	 * for all the others.
	 */
	@Override
	public void updateFromJson(JSONObject jo) throws JSONException,
			SQLException, SfaException {
		// Only the id is set through a setter; the other fields are assigned directly, which skips
		// the requestUpload step the column setters perform.
		setId(JsonUtility.GetUUID(jo, "Id", false));
		code = JsonUtility.GetString(jo, "Code");
		name = JsonUtility.GetString(jo, "Name");
		description = JsonUtility.GetString(jo, "Description");
		state = JsonUtility.GetEnum(jo, "State", false, EntityState.class);
		currentPhaseId = JsonUtility.GetUUID(jo, "CurrentPhaseId", false);
		probability = JsonUtility.GetSfaDecimal(jo, "Probability", false);
		revenueFromDate = JsonUtility.GetSfaDate(jo, "RevenueFromDate", false);
		revenueToDate = JsonUtility.GetSfaDate(jo, "RevenueToDate", false);
		nominalRevenue = JsonUtility.GetSfaDecimal(jo, "NominalRevenue", false);
		weightedRevenue = JsonUtility.GetSfaDecimal(jo, "WeightedRevenue", false);
		customerId = JsonUtility.GetUUID(jo, "CustomerId", false);
		orgUnitId = JsonUtility.GetUUID(jo, "OrgUnitId", false);
		createdById = JsonUtility.GetUUID(jo, "CreatedById", false);
		createdDatetime = JsonUtility.GetDate(jo, "CreatedDatetime", false);
		// From here on, the true flags mark expectedClosingDate, closedDatetime, resultReasonId
		// and crucialContactId, matching their nullable columns.
		expectedClosingDate = JsonUtility.GetSfaDate(jo, "ExpectedClosingDate", true);
		closedDatetime = JsonUtility.GetDate(jo, "ClosedDatetime", true);
		updatedDatetime = JsonUtility.GetDate(jo, "UpdatedDatetime", false);
		typeId = JsonUtility.GetUUID(jo, "TypeId", false);
		resultReasonId = JsonUtility.GetUUID(jo, "ResultReasonId", true);
		crucialContactId = JsonUtility.GetUUID(jo, "CrucialContactId", true);
	}

	/**
	 * No field-specific work happens here; it only calls the inherited setNotChanged.
	 */
	@Override
	public void finishUpload() {
		this.setNotChanged();
	}

	/**
	 * A new Json snapshot is built on every call, so repeated calls reflect any setter changes
	 * made in between.
	 */
	@Override
	public Object getJsonData() {
		return new Json(this);
	}
}
