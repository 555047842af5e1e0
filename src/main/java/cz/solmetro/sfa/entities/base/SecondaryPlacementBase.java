/*
 * Stores a secondary placement as an ORMLite row in tblSecondaryPlacement and converts it to and
 * from the JSON used for upload. Each public setter first passes the old and new values to
 * requestUpload and then stores the new value. updateFromJson and updateProperties write the
 * fields directly instead. Related records (action, category, questionnaire, user, photos, SKU
 * rows, instances) are not held as objects; they are loaded through DAOs by the stored ids each
 * time they are asked for. The nested Json class builds an upload snapshot that also runs extra
 * queries for area, customer and SKU ids, and finishUpload then calls setNotChanged. The remaining
 * methods decide validity on a date, whether a check may run now under the recurrence mode, and
 * which photo is the placement's main one.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.filters.OrgUnitSetMemberFilter;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.text.Alternative;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementCategory;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementLocation;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementSize;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.entities.SecondaryPlacementSkuCollection;
import cz.solmetro.sfa.filters.CustomerScopeDefinitionFilter;
import cz.solmetro.sfa.filters.SchedulingTriggerSfaTraceFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementInstanceFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementSkuFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base holding every persisted column. getJsonData returns a Json snapshot, which is how
 * the IJsonProvider contract is met. canBeChecked stores SecondaryPlacement templates in a
 * SecondaryPlacementBase variable, so that type is one of its subclasses.
 */
public abstract class SecondaryPlacementBase extends UploadableEntity implements IJsonProvider {

	private static final long serialVersionUID = -213471958299405626L;

	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblSecondaryPlacement";

		public static final String NAME = "name";
		public static final String COMMENT = "comment";
		public static final String VALID_FROM = "valid_from";
		public static final String VALID_TO = "valid_to";
		public static final String PLANNED_BY_ID = "planned_by_id";
		public static final String ACTION_ID = "action_id";
		public static final String QUESTIONNAIRE_ID = "questionnaire_id";
		public static final String CATEGORY_ID = "category_id";
		public static final String SIZE_ID = "size_uid";
		public static final String LOCATION_ID = "location_id";
		public static final String STATE = "state";
		public static final String VISIBLE_FROM = "visible_from";
		public static final String VISIBLE_TO = "visible_to";
		public static final String AREA_SCOPES_ID = "area_scopes_id";
		public static final String ORIGIN = "origin";
		public static final String CREATE_DATETIME = "create_datetime";
		public static final String IS_CHECK_MANDATORY = "is_check_mandatory";
		public static final String RECURRENCE_MODE = "recurrence_mode";
		public static final String COLLECT_HEADER_IS_NEW = "collect_header_is_new";
		public static final String COLLECT_HEADER_CATEGORY = "collect_header_category";
		public static final String COLLECT_HEADER_SIZE = "collect_header_size";
		public static final String COLLECT_HEADER_STATUS = "collect_header_status";
		public static final String COLLECT_HEADER_LOCATION = "collect_header_location";
		public static final String COLLECT_HEADER_PHOTO = "collect_header_photo";
		public static final String COLLECT_SKUS = "collect_skus";
		public static final String IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";
		public static final String INSTANCE_QUESTIONNAIRE_ID = "instance_questionnaire_id";
		public static final String PRIMARY_PHOTO_ID = "primary_photo_id";
	}

	/**
	 * name and comment are declared NOT NULL, so an empty string rather than null has to be stored
	 * when there is no value.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = Fields.COMMENT)
	private String _comment;

	/**
	 * validFrom cannot be null. isValid dereferences it without a null check and relies on this.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.VALID_FROM, persisterClass = SfaDateType.class)
	private SfaDate _validFrom;

	/**
	 * A null validTo means the validity range has no upper bound. isValid skips the upper
	 * comparison in that case.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.VALID_TO, persisterClass = SfaDateType.class)
	private SfaDate _validTo;

	/**
	 * Declared NOT NULL. setPlannedBy(null) would still store null here, because getNullableId is
	 * applied to the argument.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.PLANNED_BY_ID)
	private UUID _plannedById;

	@DatabaseField(canBeNull = true, columnName = Fields.ACTION_ID)
	private UUID _actionId;

	@DatabaseField(canBeNull = true, columnName = Fields.QUESTIONNAIRE_ID)
	private UUID _questionnaireId;

	@DatabaseField(canBeNull = true, columnName = Fields.CATEGORY_ID)
	private UUID _categoryId;

	@DatabaseField(canBeNull = true, columnName = Fields.SIZE_ID)
	private UUID _sizeId;

	@DatabaseField(canBeNull = true, columnName = Fields.LOCATION_ID)
	private UUID _locationId;

	/**
	 * Lifecycle state of the row, persisted as an enum through SfaEnumType. Queries elsewhere in
	 * this class select only the Active state of related rows.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = true, columnName = Fields.VISIBLE_FROM, persisterClass = SfaDateType.class)
	private SfaDate _visibleFrom;

	@DatabaseField(canBeNull = true, columnName = Fields.VISIBLE_TO, persisterClass = SfaDateType.class)
	private SfaDate _visibleTo;

	@DatabaseField(canBeNull = true, columnName = Fields.AREA_SCOPES_ID)
	private UUID _areaScopesId;

	/**
	 * isPernament and isTemplate are decided from this value alone. canBeChecked,
	 * getQuestionnaire(ActivitySfa) and mainPhotoId use it to choose their path.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.ORIGIN, persisterClass = SfaEnumType.class)
	private SecondaryPlacementOrigin _origin;

	@DatabaseField(canBeNull = false, columnName = Fields.CREATE_DATETIME)
	private Date _createDatetime;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_CHECK_MANDATORY)
	private boolean _isCheckMandatory;

	/**
	 * canBeChecked reads this value with equals() and no null guard, so the NOT NULL constraint
	 * matters.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.RECURRENCE_MODE, persisterClass = SfaEnumType.class)
	private RecurrenceMode _recurrenceMode;

	/**
	 * Seven per-attribute collect settings. Each is a non-null enum that is copied field for field
	 * by updateProperties and by the Json snapshot.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_IS_NEW, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderIsNew;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_CATEGORY, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderCategory;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_SIZE, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderSize;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_STATUS, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderStatus;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_LOCATION, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderLocation;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_HEADER_PHOTO, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectHeaderPhoto;

	@DatabaseField(canBeNull = false, columnName = Fields.COLLECT_SKUS, persisterClass = SfaEnumType.class)
	private CollectAttributeSetting _collectSkus;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE)
	private boolean _isVisibleInActivityIfCheckDone;

	/**
	 * Unlike the other fields, this one and primaryPhotoId have no leading underscore.
	 * updateProperties does not set them; updateFromJson assigns them separately.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.INSTANCE_QUESTIONNAIRE_ID)
	private UUID instanceQuestionnaireId;

	/**
	 * Only updateFromJson writes this private field in this class; no setter exists for it.
	 * mainPhotoId reads the same column through SQL for placements that are not permanent.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.PRIMARY_PHOTO_ID)
	private UUID primaryPhotoId;

	public UUID getActionId() {
		return _actionId;
	}

	public PromoAction getPromoAction() {
		// The id may be null because the column is nullable. What load returns for a null id
		// depends on the DAO.
		return this.getDao(PromoAction.class).load(_actionId);
	}

	public void setAction(PromoAction action) {
		// getNullableId is evaluated twice: once to pass the new value to requestUpload and once
		// to store it. Both calls see the same argument.
		requestUpload(_actionId, getNullableId(action));
		_actionId = getNullableId(action);
	}

	public UUID getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(UUID categoryId) {
		requestUpload(_categoryId, categoryId);
		_categoryId = categoryId;
	}

	public SecondaryPlacementCategory getCategory() {
		return this.getDao(SecondaryPlacementCategory.class).load(_categoryId);
	}

	public UUID getSizeId() {
		return _sizeId;
	}

	public void setSizeId(UUID sizeId) {
		requestUpload(_sizeId, sizeId);
		_sizeId = sizeId;
	}

	public SecondaryPlacementSize getSize() {
		return this.getDao(SecondaryPlacementSize.class).load(_sizeId);
	}

	public UUID getQuestionnaireId() {
		return _questionnaireId;
	}

	public Questionnaire getQuestionnaire() {
		return this.getDao(Questionnaire.class).load(_questionnaireId);
	}

	public Questionnaire getQuestionnaire(ActivitySfa sfa) {
		// The template is used only for INDIVIDUAL-origin placements. For any other origin, or
		// when the activity has no template, the placement's own questionnaire is used.
		SecondaryPlacement template = (this.isPernament() ? sfa.getSecondaryPlacementTemplate() : null);
		Questionnaire q = ((template != null) ? template.getQuestionnaire() : this.getQuestionnaire());
		if (q == null) {
			return null;
		} else {
			// The questionnaire is returned only when canBeAnswered accepts this activity and
			// placement. Otherwise the caller gets null, the same as when no questionnaire is
			// linked.
			return (q.canBeAnswered(sfa, this) ? q : null);
		}
	}

	public SfaDate getValidFrom() {
		return _validFrom;
	}

	public void setValidFrom(SfaDate validFrom) {
		requestUpload(_validFrom, validFrom);
		_validFrom = validFrom;
	}

	public SfaDate getValidTo() {
		return _validTo;
	}

	public void setValidTo(SfaDate validTo) {
		requestUpload(_validTo, validTo);
		_validTo = validTo;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		requestUpload(_comment, comment);
		_comment = comment;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		requestUpload(_name, name);
		_name = name;
	}

	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		requestUpload(_state, state);
		_state = state;
	}

	public UUID getAreaScopesId() {
		return _areaScopesId;
	}

	public void setAreaScopesId(UUID areaScopesId) {
		// Java evaluates arguments left to right. The first argument therefore reads the old value
		// before the assignment in the second replaces it, so requestUpload still receives old and
		// new, as in the two-line setters.
		requestUpload(_areaScopesId, _areaScopesId = areaScopesId);
	}

	public UUID getPlannedById() {
		return _plannedById;
	}

	public User getPlannedBy() {
		return this.getDao(User.class).load(_plannedById);
	}

	public void setPlannedBy(User plannedBy) {
		// Same pattern as setAction. Passing null clears the planner id even though the column is
		// declared NOT NULL.
		requestUpload(_plannedById, getNullableId(plannedBy));
		_plannedById = getNullableId(plannedBy);
	}

	public SfaDate getVisibleFrom() {
		return _visibleFrom;
	}

	public void setVisibleFrom(SfaDate visibleFrom) {
		requestUpload(_visibleFrom, _visibleFrom = visibleFrom);
	}
	
	public SfaDate getVisibleTo() {
		return _visibleTo;
	}

	public void setVisibleTo(SfaDate visibleTo) {
		requestUpload(_visibleTo, _visibleTo = visibleTo);
	}

	public UUID getLocationId() {
		return _locationId;
	}

	public SecondaryPlacementLocation getLocation() {
		return this.getDao(SecondaryPlacementLocation.class).load(_locationId);
	}

	public void setLocation(SecondaryPlacementLocation location) {
		// Stores only the location's id, through getNullableId; the old id is read before the
		// assignment, as in setAreaScopesId.
		requestUpload(_locationId, _locationId = getNullableId(location));
	}

	public SecondaryPlacementOrigin getOrigin() {
		return _origin;
	}

	public void setOrigin(SecondaryPlacementOrigin origin) {
		requestUpload(_origin, _origin = origin);
	}

	public Date getCreateDatetime() {
		return _createDatetime;
	}

	public void setCreateDatetime(Date createDatetime) {
		requestUpload(_createDatetime, _createDatetime = createDatetime);
	}
	
	public boolean getIsCheckMandatory() {
		return _isCheckMandatory;
	}

	public void setIsCheckMandatory(boolean isCheckMandatory) {
		requestUpload(_isCheckMandatory, _isCheckMandatory = isCheckMandatory);
	}

	public RecurrenceMode getRecurrenceMode() {
		return _recurrenceMode;
	}

	public void setRecurrenceMode(RecurrenceMode recurrenceMode) {
		requestUpload(_recurrenceMode, _recurrenceMode = recurrenceMode);
	}

	public CollectAttributeSetting getCollectHeaderIsNew() {
		return _collectHeaderIsNew;
	}

	public void setCollectHeaderIsNew(CollectAttributeSetting collectHeaderIsNew) {
		requestUpload(_collectHeaderIsNew, _collectHeaderIsNew = collectHeaderIsNew);
	}

	public CollectAttributeSetting getCollectHeaderCategory() {
		return _collectHeaderCategory;
	}

	public void setCollectHeaderCategory(CollectAttributeSetting collectHeaderCategory) {
		requestUpload(_collectHeaderCategory, _collectHeaderCategory = collectHeaderCategory);
	}

	public CollectAttributeSetting getCollectHeaderSize() {
		return _collectHeaderSize;
	}

	public void setCollectHeaderSize(CollectAttributeSetting collectHeaderSize) {
		requestUpload(_collectHeaderSize, _collectHeaderSize = collectHeaderSize);
	}

	public CollectAttributeSetting getCollectHeaderStatus() {
		return _collectHeaderStatus;
	}

	public void setCollectHeaderStatus(CollectAttributeSetting collectHeaderStatus) {
		requestUpload(_collectHeaderStatus, _collectHeaderStatus = collectHeaderStatus);
	}

	public CollectAttributeSetting getCollectHeaderLocation() {
		return _collectHeaderLocation;
	}

	public void setCollectHeaderLocation(CollectAttributeSetting collectHeaderLocation) {
		requestUpload(_collectHeaderLocation, _collectHeaderLocation = collectHeaderLocation);
	}

	public CollectAttributeSetting getCollectHeaderPhoto() {
		return _collectHeaderPhoto;
	}

	public void setCollectHeaderPhoto(CollectAttributeSetting collectHeaderPhoto) {
		requestUpload(_collectHeaderPhoto, _collectHeaderPhoto = collectHeaderPhoto);
	}

	public CollectAttributeSetting getCollectSkus() {
		return _collectSkus;
	}

	public void setCollectSkus(CollectAttributeSetting collectSkus) {
		requestUpload(_collectSkus, _collectSkus = collectSkus);
	}
	
	public boolean getIsVisibleInActivityIfCheckDone() {
		return _isVisibleInActivityIfCheckDone;
	}

	public void setIsVisibleInActivityIfCheckDone(boolean isVisibleInActivityIfCheckDone) {
		requestUpload(_isVisibleInActivityIfCheckDone, _isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone);
	}

	/**
	 * Excluded from flexjson serialization so the entity's own JSON does not pull the SKU rows.
	 * Json lists them explicitly as string ids.
	 */
	@JSON(include=false)
	public SecondaryPlacementSkuCollection getItems() {
		// The collection is defined by a filter on the Active state and this placement's id, so it
		// reflects the rows in the database at the time it is read. Unsaved changes are not
		// included.
		SecondaryPlacementSkuFilter filter = new SecondaryPlacementSkuFilter();
		filter.state = EntityState.Active;
		filter.secondaryPlacementUid = this.getId();
		return new SecondaryPlacementSkuCollection(filter);
	}

	public boolean isPernament() {
		// The constant is the receiver of equals, so a null origin gives false instead of
		// throwing.
		return SecondaryPlacementOrigin.INDIVIDUAL.equals(_origin);
	}

	public boolean isTemplate() {
		return SecondaryPlacementOrigin.TEMPLATE.equals(_origin);
	}
	
	public UUID getInstanceQuestionnaireId() {
		return instanceQuestionnaireId;
	}
	
	public Questionnaire getInstanceQuestionnaire() {
		return this.getDao(Questionnaire.class).load(instanceQuestionnaireId);
	}

	public void setInstanceQuestionnaireId(UUID instanceQuestionnaireId) {
		requestUpload(this.instanceQuestionnaireId, this.instanceQuestionnaireId = instanceQuestionnaireId);
	}
	
	public UUID getPrimaryPhotoId() {
		return primaryPhotoId;
	}
	
	public Blob getPrimaryPhoto() {
		return this.getDao(Blob.class).load(primaryPhotoId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// The id comes from the mandatory "Id" key. UUID.fromString throws if its value is not a
		// UUID string.
		this.setId(UUID.fromString(json.getString("Id")));
		// Each key's boolean flag matches the nullability of its column: true for the nullable ids
		// and dates, false for ValidFrom, State, PlannedById, Origin, CreateDatetime and the
		// enums. Values go through updateProperties, so no requestUpload call is made for data
		// received from JSON.
		this.updateProperties(
			JsonUtility.GetUUID(json, "ActionId", true),
			JsonUtility.GetUUID(json, "CategoryId", true),
			JsonUtility.GetUUID(json, "SizeId", true),
			JsonUtility.GetUUID(json, "QuestionnaireId", true),
			JsonUtility.GetSfaDate(json, "ValidFrom", false),
			JsonUtility.GetSfaDate(json, "ValidTo", true),
			JsonUtility.GetSfaDate(json, "VisibleFrom", true),
			JsonUtility.GetSfaDate(json, "VisibleTo", true),
			JsonUtility.GetString(json, "Name"),
			JsonUtility.GetString(json, "Comment"),
			JsonUtility.GetEnum(json, "State", false, EntityState.class),
			JsonUtility.GetUUID(json, "AreaScopesId", true),
			JsonUtility.GetUUID(json, "PlannedById", false),
			JsonUtility.GetUUID(json, "LocationId", true),
			JsonUtility.GetEnum(json, "Origin", false, SecondaryPlacementOrigin.class),
			JsonUtility.GetDate(json, "CreateDatetime", false),
			JsonUtility.GetBoolean(json, "IsCheckMandatory", false),
			JsonUtility.GetEnum(json, "RecurrenceMode", false, RecurrenceMode.class),
			JsonUtility.GetEnum(json, "CollectHeaderIsNew", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectHeaderCategory", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectHeaderSize", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectHeaderStatus", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectHeaderLocation", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectHeaderPhoto", false, CollectAttributeSetting.class),
			JsonUtility.GetEnum(json, "CollectSkus", false, CollectAttributeSetting.class),
			JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", false)
		);
		// These two fields are not parameters of updateProperties and have to be assigned here. A
		// caller of updateProperties alone leaves them unchanged.
		this.instanceQuestionnaireId = JsonUtility.GetUUID(json, "InstanceQuestionnaireId", true);
		this.primaryPhotoId = JsonUtility.GetUUID(json, "PrimaryPhotoId", true);
	}

	/**
	 * Plain bulk assignment in a fixed positional order. Because many arguments share a type
	 * (UUID, SfaDate, CollectAttributeSetting), swapped arguments still compile, so the order in
	 * updateFromJson must match this signature. No change tracking happens here.
	 */
	public void updateProperties(UUID actionId, UUID categoryId, UUID sizeId, UUID questionnaireId, SfaDate validFrom, 
			SfaDate validTo, SfaDate visibleFrom, SfaDate visibleTo, String name, String comment, 
			EntityState state, UUID areaScopesId, UUID plannedById, UUID locationId, SecondaryPlacementOrigin origin, 
			Date createDatetime, boolean isCheckMandatory, RecurrenceMode recurrenceMode, CollectAttributeSetting collectHeaderIsNew, 
			CollectAttributeSetting collectHeaderCategory, CollectAttributeSetting collectHeaderSize, 
			CollectAttributeSetting collectHeaderStatus, CollectAttributeSetting collectHeaderLocation, CollectAttributeSetting collectHeaderPhoto,
			CollectAttributeSetting collectSkus, boolean isVisibleInActivityIfCheckDone) {
		this._actionId = actionId;
		this._categoryId = categoryId;
		this._sizeId = sizeId;
		this._questionnaireId = questionnaireId;
		this._validFrom = validFrom;
		this._validTo = validTo;
		this._visibleFrom = visibleFrom;
		this._visibleTo = visibleTo;
		this._name = name;
		this._comment = comment;
		this._state = state;
		this._areaScopesId = areaScopesId;
		this._plannedById = plannedById;
		this._locationId = locationId;
		this._origin = origin;
		this._createDatetime = createDatetime;
		this._isCheckMandatory = isCheckMandatory;
		this._recurrenceMode = recurrenceMode;
		this._collectHeaderIsNew = collectHeaderIsNew;
		this._collectHeaderCategory = collectHeaderCategory;
		this._collectHeaderSize = collectHeaderSize;
		this._collectHeaderStatus = collectHeaderStatus;
		this._collectHeaderLocation = collectHeaderLocation;
		this._collectHeaderPhoto = collectHeaderPhoto;
		this._collectSkus = collectSkus;
		this._isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
	}

	/**
	 * Immutable snapshot serialized by flexjson. Besides copying the entity fields, it adds
	 * assignedToAreaId, assignedToCustomerId and the SKU id list, each computed with database
	 * queries when it is constructed.
	 */
	public static class Json extends SfaEntity.Json {

		public final String name;
		public final String comment;
		public final SfaDate validFrom;
		public final SfaDate validTo;
		public final UUID plannedById;
		public final UUID actionId;
		public final UUID questionnaireId;
		public final UUID categoryId;
		public final UUID sizeId;
		public final UUID locationId;
		public final EntityState state;
		public final SfaDate visibleFrom;
		public final SfaDate visibleTo;
		public final UUID areaScopesId;
		public final SecondaryPlacementOrigin origin;
		public final Date createDatetime;
		public final boolean isCheckMandatory;
		public final RecurrenceMode recurrenceMode;
		public final CollectAttributeSetting collectHeaderIsNew;
		public final CollectAttributeSetting collectHeaderCategory;
		public final CollectAttributeSetting collectHeaderSize;
		public final CollectAttributeSetting collectHeaderStatus;
		public final CollectAttributeSetting collectHeaderLocation;
		public final CollectAttributeSetting collectHeaderPhoto;
		public final CollectAttributeSetting collectSkus;
		public final boolean isVisibleInActivityIfCheckDone;
		public final UUID instanceQuestionnaireId;
		public final UUID primaryPhotoId;
		public final UUID assignedToAreaId;
		public final UUID assignedToCustomerId;

		/**
		 * Kept private and exposed through getSkuIds with include=true, so it is serialized under
		 * the getter's property name.
		 */
		private List<String> skus;

		@JSON(include=true)
		public List<String> getSkuIds() {
			return skus;
		}

		/**
		 * Building a snapshot runs up to three DAO queries (area members, customer scope
		 * definitions, SKU rows). Constructing one is therefore not cheap, and it must run where
		 * the database is available.
		 */
		public Json(SecondaryPlacementBase source) {
			super(source);

			this.name = source.getName();
			this.comment = source.getComment();
			this.validFrom = source.getValidFrom();
			this.validTo = source.getValidTo();
			this.plannedById = source.getPlannedById();
			this.actionId = source.getActionId();
			this.questionnaireId = source.getQuestionnaireId();
			this.categoryId = source.getCategoryId();
			this.sizeId = source.getSizeId();
			this.locationId = source.getLocationId();
			this.state = source.getState();
			this.visibleFrom = source.getVisibleFrom();
			this.visibleTo = source.getVisibleTo();
			this.areaScopesId = source.getAreaScopesId();
			this.origin = source.getOrigin();
			this.createDatetime = source.getCreateDatetime();
			this.isCheckMandatory = source.getIsCheckMandatory();
			this.recurrenceMode = source.getRecurrenceMode();
			this.collectHeaderIsNew = source.getCollectHeaderIsNew();
			this.collectHeaderCategory = source.getCollectHeaderCategory();
			this.collectHeaderSize = source.getCollectHeaderSize();
			this.collectHeaderStatus = source.getCollectHeaderStatus();
			this.collectHeaderLocation = source.getCollectHeaderLocation();
			this.collectHeaderPhoto = source.getCollectHeaderPhoto();
			this.collectSkus = source.getCollectSkus();
			this.isVisibleInActivityIfCheckDone = source.getIsVisibleInActivityIfCheckDone();
			this.instanceQuestionnaireId = source.getInstanceQuestionnaireId();
			this.primaryPhotoId = source.getPrimaryPhotoId();
			
			// first org unit of the area scope set
			if (source.getAreaScopesId() != null) {
				// Reads the members of the area scope set and keeps only the org unit of the first
				// returned member. Which member is first depends on the DAO's default ordering,
				// and an empty set yields null.
				OrgUnitSetMemberFilter assignedToAreaFilter = new OrgUnitSetMemberFilter();
				assignedToAreaFilter.entitySetId = source.getAreaScopesId();
				List<OrgUnitSetMember> members = SfaApp.getInstance().getDao(OrgUnitSetMember.class).getByFilter(assignedToAreaFilter);
				this.assignedToAreaId = (members.size() > 0 ? members.get(0).getOrgUnitId() : null);
			} else {
				this.assignedToAreaId = null;
			}
			// first customer of the customer scope definitions
			CustomerScopeDefinitionFilter assignedToCustomerFilter = new CustomerScopeDefinitionFilter();
			// Customer scope definitions are keyed by owner type and owner id. getServerType
			// supplies the type string for this entity, and the first definition's customer
			// becomes assignedToCustomerId, or null if there is none.
			assignedToCustomerFilter.OwnerType = source.getServerType();
			assignedToCustomerFilter.OwnerId = source.getId();
			List<CustomerScopeDefinition> definitions = SfaApp.getInstance().
					getDao(CustomerScopeDefinition.class).
					getByFilter(assignedToCustomerFilter);
			this.assignedToCustomerId = (definitions.size() > 0 ? definitions.get(0).getCustomerId() : null);

			// SKU ids are sent as strings taken from the Active SecondaryPlacementSku rows. An
			// empty list, not null, is sent when the placement has no SKUs.
			this.skus = new ArrayList<String>();
			for (SecondaryPlacementSku item : source.getItems()) {
				this.skus.add(item.getSkuUid().toString());
			}
		}

	}

	@Override
	public void finishUpload() {
		this.setNotChanged();
	}

	@Override
	public Object getJsonData() {
		return new Json(this);
	}

	public boolean isValid(ActivitySfa sfa) {
		// Validity for an activity is judged on the activity's realization date.
		return this.isValid(sfa.getRealizationDate());
	}
	
	/**
	 * Both bounds are inclusive. With validFrom 100 and validTo 200 as toLong values, dates 100
	 * and 200 pass, while 99 and 201 fail; with validTo null, any date at or after 100 passes. The
	 * date argument must not be null.
	 */
	public boolean isValid(SfaDate date) {
		// check validity range (valid from/valid to)
		if (date.toLong() < _validFrom.toLong()) {
			return false;
		}
		if (_validTo != null && date.toLong() > _validTo.toLong()) {
			return false;
		}
		return true;
	}

	public List<Blob> getPhotos() {
		// Returns the Active blobs whose parent is this placement and whose type is the instance
		// photo type, newest first by created date. getAttachments below differs only in the blob
		// type.
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		filter.typeId = CatalogContainer.BlobTypes.SECONDARY_PLACEMENT_INSTANCE_PHOTO;
		filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
		List<Blob> modelData = this.getDao(Blob.class).getByFilter(filter);
		return modelData;
	}

	public List<Blob> getAttachments() {
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		filter.typeId = CatalogContainer.BlobTypes.SECONDARY_PLACEMENT_INSTANCE_ATTACHMENT;
		filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
		List<Blob> modelData = this.getDao(Blob.class).getByFilter(filter);
		return modelData;
	}
	
	/**
	 * Collects photos across instances in two steps: first the ids of the matching instances, then
	 * one blob query over all those parent ids. The results are newest first and are not limited
	 * to one blob type.
	 */
	public List<Blob> getPhotosFromAllInstances(Customer customer){
		// load active instances of this placement and optional customer
		SecondaryPlacementInstanceFilter filter = new SecondaryPlacementInstanceFilter();
		filter.state = EntityState.Active;
		filter.secondaryPlacementUid = this.getId();
		// A null customer leaves customerUid null, and the filter's handling of null decides
		// whether instances of all customers are included.
		filter.customerUid = (customer == null) ? null : customer.getId();

		List<UUID> instancesId = new ArrayList<UUID>();
		// Only the instance ids are kept, because the blob filter matches on parent ids.
		for(SecondaryPlacementInstance instance : this.getDao(SecondaryPlacementInstance.class).getByFilter(filter)) {
			instancesId.add(instance.getId());
		}
		
		BlobFilter blobFilter = new BlobFilter();
		blobFilter.state = EntityState.Active;
		blobFilter.parentIds = instancesId;
		blobFilter.sorting = BlobFilter.getSortingByCreatedDateDesc();
		List<Blob> modelData = this.getDao(Blob.class).getByFilter(blobFilter);

		return modelData;
	}

	public void copyFromInstance(SecondaryPlacementInstance instance) {
		// Header fields are copied through the setters, so each copied value is also reported to
		// requestUpload.
		this.setName(instance.getName());
		this.setCategoryId(instance.getCategoryUid());
		this.setSizeId(instance.getSizeUid());
		this.setLocation(instance.getLocation());
		this.setComment(instance.getComment());

		// remove existing skus
		for(SecondaryPlacementSku item : this.getItems()) {
			item.setDeleteRequested(true);
			item.save();
		}

		// copy skus from the instance
		for(SecondaryPlacementInstanceSku item : instance.getItems()) {
			SecondaryPlacementSku sku = new SecondaryPlacementSku();
			// New SKU rows point to this placement's id, so the placement must already have an id
			// when this runs.
			sku.updateProperties(this.getId(), item.getSkuUid(), EntityState.Active);
			sku.save();
		}
	}

	/**
	 * Decides whether a check is allowed in this activity. EVERY_TIME always allows it. Otherwise,
	 * the absence of any earlier run allows it; ONE_TIME blocks any repeat; RECURRENCE allows a
	 * repeat only if the last run came no later than the latest planned time up to the activity
	 * start. Any other mode falls through to true.
	 */
	public boolean canBeChecked(ActivitySfa sfa) {
		// get main record to check
		SecondaryPlacementBase parent = ((this.isPernament() && sfa.getSecondaryPlacementTemplate() != null) ? sfa.getSecondaryPlacementTemplate() : this);
		
		if(parent.getRecurrenceMode().equals(RecurrenceMode.EVERY_TIME)) {
			return true;
		}
		
		SchedulingTriggerSfaTraceFilter filterSchedulingTriggerSfaTrace = new SchedulingTriggerSfaTraceFilter();
		// The run trace is looked up for this placement's id, not the template's, together with
		// the activity's area and customer. Runs are therefore tracked per placement, area and
		// customer.
		filterSchedulingTriggerSfaTrace.parentId = this.getId();
		filterSchedulingTriggerSfaTrace.areaId = sfa.getAreaId();
		filterSchedulingTriggerSfaTrace.customerId = sfa.getCustomerId();
		// Only the first row is fetched, so the filter's ordering decides which trace supplies
		// lastRunDateTime.
		filterSchedulingTriggerSfaTrace.limitRows = 1L;
		
		List<SchedulingTriggerSfaTrace> traces = getDao(SchedulingTriggerSfaTrace.class).getByFilter(filterSchedulingTriggerSfaTrace);
		Date lastRunDateTime = (traces.size() > 0 ? traces.get(0).getLastRunDateTime() : null);
		
		// No earlier run for this placement, area and customer means the check has never been
		// done, so it is allowed for every mode.
		if(lastRunDateTime == null) {
			return true;
		}
		if(parent.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)) {
			return false;
		}
		if(parent.getRecurrenceMode().equals(RecurrenceMode.RECURRENCE)) {
			SchedulingTriggerPlanItemFilter filterSchedulingTriggerPlanItem = new SchedulingTriggerPlanItemFilter();
			// The plan items come from the template or the placement itself (parent) and are
			// limited to those planned up to the activity's realization begin. Only one row is
			// fetched, so the filter's ordering decides which planned time is compared.
			filterSchedulingTriggerPlanItem.to = sfa.getRealizationBegin();
			filterSchedulingTriggerPlanItem.parentId = parent.getId();
			filterSchedulingTriggerPlanItem.limitRows = 1L;
			
			List<SchedulingTriggerPlanItem> planItems = getDao(SchedulingTriggerPlanItem.class).getByFilter(filterSchedulingTriggerPlanItem);
			
			// With a planned time of 09:00, a last run at 10:00 compares greater than zero and the
			// check is refused, because that slot is already covered. A last run at 08:00 precedes
			// the slot, so the method goes on to return true. No plan item at all also refuses the
			// check.
			if(planItems.size() <= 0 || (lastRunDateTime.compareTo(planItems.get(0).getPlannedDateTime()) > 0)) {
				return false;
			}
		}
		
		return true;
	}

	// permanent placements take the newest photo of the placement, its instances or their photo answers;
	// others take the primary photo
	public UUID mainPhotoId() throws Exception{
		// The permanent-placement check is passed as a predicate together with two SQL builders,
		// and SingleOutcome runs the one that is chosen and reads a single String column. The
		// placement id is inserted into the SQL as a quoted literal.
		String mainPhotoId = new SingleOutcome<>(new Alternative(this::isPernament,
			()-> {
				// The three UNION branches gather Active blobs parented by the placement itself,
				// by its Active instances, and by photo-type ('P') question results of completed
				// questionnaires linked to those instances. The newest date_created wins. Because
				// of the LEFT JOINs, a branch whose joins match nothing still yields a row with a
				// null id, which COALESCE turns into an empty string.
				String sqlPernament = ""
						+ "SELECT COALESCE(tbl.id, '')" + "\n"
						+ "FROM (" + "\n"
							+ "	SELECT B.id, B.date_created" + "\n"
							+ "	FROM" + "\n"
							+ "		tblSecondaryPlacement SP" + "\n"
							+ "		LEFT JOIN tblBlob B ON B.parent_id = SP.id AND B.state = 'A'" + "\n"
							+ "	WHERE" + "\n"
							+ "		SP.id = '" + this.getId() + "'" + "\n"
							+ "	UNION" + "\n"
							+ "	SELECT B.id, B.date_created" + "\n"
							+ "	FROM" + "\n"
							+ "		tblSecondaryPlacement SP" + "\n"
							+ "		LEFT JOIN tblSecondaryPlacementInstance SPI ON SPI.secondary_placement_uid = SP.id AND SPI.state = 'A'" + "\n"
							+ "		LEFT JOIN tblBlob B ON B.parent_id = SPI.id AND B.state = 'A'" + "\n"
							+ "	WHERE" + "\n"
							+ "		SP.id = '" + this.getId() + "'" + "\n"
							+ "	UNION" + "\n"
							+ "	SELECT B.id, B.date_created" + "\n"
							+ "	FROM" + "\n"
							+ "		tblSecondaryPlacement SP" + "\n"
							+ "		LEFT JOIN tblSecondaryPlacementInstance SPI ON SPI.secondary_placement_uid = SP.id AND SPI.state = 'A'" + "\n"
							+ "		LEFT JOIN tblActivityQuestionnaire AQ ON AQ.related_entity_id = SPI.id AND AQ.related_entity_type = 'SFA;SecondaryPlacementInstance' AND AQ.completion_state = 'C'" + "\n"
							+ "		LEFT JOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id AND QR.question_type = 'P' AND QR.state = 'A'" + "\n"
							+ "		LEFT JOIN tblBlob B ON B.parent_id = QR.id AND B.parent_type = 'SFA;QuestionResult' AND B.state = 'A'" + "\n"
							+ "	WHERE" + "\n"
							+ "		SP.id = '" + this.getId() + "'" + "\n"
						+ ") tbl" + "\n"
						+ "ORDER BY tbl.date_created DESC" + "\n"
						+ "LIMIT 1";
				
				return sqlPernament;
			},
			()-> {
				// Non-permanent placements just read their primary_photo_id column. COALESCE maps
				// a null value to an empty string, so the result is a string in either case.
				String sqlNONPernament = ""
						+ "SELECT" + "\n"
						+ "	COALESCE(SP.primary_photo_id, '')" + "\n"
						+ "FROM" + "\n"
						+ "	tblSecondaryPlacement SP" + "\n"
						+ "WHERE" + "\n"
						+ "	SP.id = '" + this.getId() + "'"; 
				return sqlNONPernament;
			}), String.class)
		.load();

		// An empty result means there is no photo and is returned as null. Any other value has to
		// be a UUID string, or UUID.fromString throws.
		return mainPhotoId.isEmpty() ? null : UUID.fromString(mainPhotoId);
	}
}
