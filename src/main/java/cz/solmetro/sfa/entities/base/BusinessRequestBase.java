/*
 * Persists a business request as an ORMLite row, holding related records (customer, creator,
 * activity, category, assignee, resolver) only as UUIDs and loading them through getDao on every
 * call. Each public setter keeps the old value and passes old and new to requestUpload, so local
 * edits are queued for upload. Incoming server data goes the other way: updateFromJson feeds
 * updateProperties, which assigns fields directly and registers no change. getJsonData hands out a
 * Json snapshot for upload, and finishUpload clears the change state afterwards. The rest derives
 * views from the stored ids: assignment text, areas, permissions for the current user, and the
 * target-task fields required by ITargetRequest.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.EmailMessage;
import cz.solmetro.sfa.entities.ITargetRequest;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity representing business request.
 */
public abstract class BusinessRequestBase extends UploadableEntity implements IJsonProvider, INameProvider, ITargetRequest {
	private static final long serialVersionUID = 223622018623110475L;

	public static class Fields extends UploadableEntity.Fields {
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String CREATED_IN_ACTIVITY_ID = "created_in_activity_id";
		public static final String CREATED_FROM_MESSAGE_ID = "created_from_message_id";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_DATE = "created_date";
		public static final String DEADLINE_DATE = "deadline_date";
		public static final String DESCRIPTION = "description";
		public static final String CATEGORY_ID = "category_id";
		public static final String ASSIGNED_TO_ORG_UNIT_ID = "assigned_to_org_unit_id";
		public static final String ASSIGNED_TO_CHAIR_ID = "assigned_to_chair_id";
		public static final String RESOLUTION_INFO_ID = "resolution_info_id";
		public static final String RESOLUTION_COMMENT = "resolution_comment";
		public static final String RESOLVED_BY_ID = "resolved_by_id";
		public static final String RESOLVED_DATE = "resolved_date";
		public static final String STATE = "state";
		public static final String TABLE_NAME = "tblBusinessRequest";
	}

	/**
	 * Property descriptors passed as the first argument of requestUpload, so the upload
	 * bookkeeping knows which property changed; each carries a string resource label, and CODE and
	 * NAME also carry a number (20 and 255). Category, chair and state use the context name
	 * formatter, while the other entity references use the plain name formatter.
	 */
	public static class Properties {
		public static final StringProperty CODE = new StringProperty(R.string.code, Integer.valueOf(20));
		public static final StringProperty NAME = new StringProperty(R.string.name, Integer.valueOf(255));
		public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<>(R.string.customer,
				new DefaultNameFormatter());
		public static final EntityObjectProperty<User> CREATED_BY = new EntityObjectProperty<>(R.string.created_by,
				new DefaultNameFormatter());
		public static final DateProperty CREATED_DATE = new DateProperty(R.string.created_date);
		public static final EntityObjectProperty<EmailMessage> CREATED_FROM_MESSAGE = new EntityObjectProperty<>(
				R.string.created_from_message, new DefaultNameFormatter());
		public static final DateProperty DEADLINE_DATE = new DateProperty(R.string.deadline_date);
		public static final StringProperty DESCRIPTION = new StringProperty(R.string.description);
		public static final EntityObjectProperty<BusinessRequestCategory> CATEGORY = new EntityObjectProperty<>(R.string.category,
				new DefaultContextNameFormatter());
		public static final EntityObjectProperty<OrgUnit> ASSIGNED_TO_ORG_UNIT = new EntityObjectProperty<>(
				R.string.assigned_to_org_unit, new DefaultNameFormatter());
		public static final EntityObjectProperty<Chair> ASSIGNED_TO_CHAIR = new EntityObjectProperty<>(
				R.string.assigned_to_chair, new DefaultContextNameFormatter());
		public static final EntityObjectProperty<BusinessRequestResolutionInfo> RESOLUTION_INFO = new EntityObjectProperty<>(
				R.string.resolution_info, new DefaultNameFormatter());
		public static final StringProperty RESOLUTION_COMMENT = new StringProperty(R.string.resolution_comment);
		public static final EntityObjectProperty<User> RESOLVED_BY = new EntityObjectProperty<>(R.string.resolved_by,
				new DefaultNameFormatter());
		public static final DateProperty RESOLVED_DATE = new DateProperty(R.string.resolved_date);
		public static final EntityObjectProperty<BusinessRequestState> STATE = new EntityObjectProperty<>(R.string.state,
				new DefaultContextNameFormatter());
	}

	/**
	 * Upload payload built by getJsonData; its field names (createdDatetime, resolvedDatetime)
	 * differ from the database columns and from the keys that updateFromJson reads.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final UUID customerId;
		public final UUID createdById;
		public final Date createdDatetime;
		public final UUID createdInActivityId;
		public final UUID createdFromMessageId;
		public final SfaDate deadlineDate;
		public final String description;
		public final UUID categoryId;
		public final UUID assignedToOrgUnitId;
		public final UUID assignedToChairId;
		public final UUID resolutionInfoId;
		public final String resolutionComment;
		public final UUID resolvedById;
		public final Date resolvedDatetime;
		public final BusinessRequestState state;

		/**
		 * Captures the field values when it is constructed, so later changes to the entity do not
		 * alter an existing snapshot; the Date and SfaDate fields share references with the
		 * entity.
		 */
		public Json(BusinessRequestBase businessRequest) {
			super(businessRequest);
			code = businessRequest._code;
			name = businessRequest._name;
			customerId = businessRequest._customerId;
			createdById = businessRequest._createdById;
			createdDatetime = businessRequest._createdDate;
			createdInActivityId = businessRequest._createdInActivityId;
			createdFromMessageId = businessRequest._createdFromMessageId;
			deadlineDate = businessRequest._deadlineDate;
			description = businessRequest._description;
			categoryId = businessRequest._categoryId;
			assignedToOrgUnitId = businessRequest._assignedToOrgUnitId;
			assignedToChairId = businessRequest._assignedToChairId;
			resolutionInfoId = businessRequest._resolutionInfoId;
			resolutionComment = businessRequest._resolutionComment;
			resolvedById = businessRequest._resolvedById;
			resolvedDatetime = businessRequest._resolvedDate;
			state = businessRequest._state;
		}
	}

	/**
	 * Code and name are non-null columns; the empty-string defaults let a freshly constructed
	 * request satisfy that before the setters run.
	 */
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code = "";

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name = "";

	/**
	 * Indexed, as is the customer id below, so looking up requests by activity or by customer does
	 * not need a full scan.
	 */
	@DatabaseField(columnName = Fields.CREATED_IN_ACTIVITY_ID, index = true, canBeNull = true)
	private UUID _createdInActivityId;

	@DatabaseField(columnName = Fields.CREATED_FROM_MESSAGE_ID, canBeNull = true)
	private UUID _createdFromMessageId;

	@DatabaseField(columnName = Fields.CUSTOMER_ID, index = true, canBeNull = true)
	private UUID _customerId;

	/**
	 * Creator and creation date are non-null columns with no default here, so both must be set
	 * before the row is saved; canBeEdited also dereferences _createdById.
	 */
	@DatabaseField(columnName = Fields.CREATED_BY_ID, canBeNull = false)
	private UUID _createdById;

	@DatabaseField(columnName = Fields.CREATED_DATE, canBeNull = false)
	private Date _createdDate;

	/**
	 * SfaDate needs the SfaDateType persister to be stored; the created and resolved dates are
	 * plain java.util.Date columns.
	 */
	@DatabaseField(columnName = Fields.DEADLINE_DATE, persisterClass = SfaDateType.class, canBeNull = true)
	private SfaDate _deadlineDate;

	/**
	 * Defaults to "" but the column allows null, and updateProperties can store null here, unlike
	 * getComment, which substitutes "" for a null resolution comment.
	 */
	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = true)
	private String _description = "";

	@DatabaseField(columnName = Fields.CATEGORY_ID, canBeNull = true)
	private UUID _categoryId;

	@DatabaseField(columnName = Fields.ASSIGNED_TO_ORG_UNIT_ID, canBeNull = true)
	private UUID _assignedToOrgUnitId;

	@DatabaseField(columnName = Fields.ASSIGNED_TO_CHAIR_ID, canBeNull = true)
	private UUID _assignedToChairId;

	@DatabaseField(columnName = Fields.RESOLUTION_INFO_ID, canBeNull = true)
	private UUID _resolutionInfoId;

	@DatabaseField(columnName = Fields.RESOLUTION_COMMENT, canBeNull = true)
	private String _resolutionComment = "";

	@DatabaseField(columnName = Fields.RESOLVED_BY_ID, canBeNull = true)
	private UUID _resolvedById;

	@DatabaseField(columnName = Fields.RESOLVED_DATE, canBeNull = true)
	private Date _resolvedDate;

	/**
	 * State is stored through SfaEnumType and is non-null; it has no default, yet
	 * getTargetTaskType and isValid call equals on it directly.
	 */
	@DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private BusinessRequestState _state;

	public String getCode() {
		return _code;
	}

	/**
	 * Standard setter shape used throughout: remember the old value, assign the new one, then
	 * report property, old and new to requestUpload so the base class can record the change.
	 */
	public void setCode(final String value) {
		StringProperty p = Properties.CODE;
		String original = _code;
		_code = value;
		requestUpload(p, original, value);
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(final String value) {
		StringProperty p = Properties.NAME;
		String original = _name;
		_name = value;
		requestUpload(p, original, value);
	}

	public UUID getCustomerId() {
		return _customerId;
	}

	public Customer getCustomer() {
		// Performs a DAO load on every call, with no caching, so repeated calls in one method, as
		// in getAssignedTo or isForCurrentUser, each query again.
		return getDao(Customer.class).load(_customerId);
	}

	public void setCustomerId(UUID value) {
		EntityObjectProperty<Customer> p = Properties.CUSTOMER;
		UUID orig = _customerId;
		_customerId = value;
		requestUpload(p, orig, value);
	}

	/**
	 * Stores only the id obtained from getNullableId, so the id field remains the single source
	 * that getCustomer reads back.
	 */
	public void setCustomer(final Customer objectValue) {
		EntityObjectProperty<Customer> p = Properties.CUSTOMER;
		UUID original = _customerId;
		_customerId = getNullableId(objectValue);
		requestUpload(p, original, _customerId);
	}

	public UUID getCreatedById() {
		return _createdById;
	}

	public User getCreatedBy() {
		return getDao(User.class).load(_createdById);
	}

	public void setCreatedBy(final User objectValue) {
		EntityObjectProperty<User> p = Properties.CREATED_BY;
		UUID original = _createdById;
		_createdById = getNullableId(objectValue);
		requestUpload(p, original, _createdById);
	}

	public Date getCreatedDate() {
		return _createdDate;
	}

	public void setCreatedDate(final Date value) {
		DateProperty p = Properties.CREATED_DATE;
		Date original = _createdDate;
		_createdDate = value;
		requestUpload(p, original, value);
	}

	public UUID getCreatedInActivityId() {
		return _createdInActivityId;
	}

	public ActivitySfa getCreatedInActivity() {
		return getDao(ActivitySfa.class).load(_createdInActivityId);
	}

	/**
	 * Unlike the other setters, both activity setters use the two-argument requestUpload with no
	 * property descriptor, because Properties has no entry for the creating activity.
	 */
	public void setCreatedInActivityId(final UUID value) {
		UUID original = _createdInActivityId;
		_createdInActivityId = value;
		requestUpload(original, value);
	}

	public void setCreatedInActivity(final ActivitySfa objectValue) {
		UUID original = _createdInActivityId;
		_createdInActivityId = getNullableId(objectValue);
		requestUpload(original, _createdInActivityId);
	}

	public UUID getCreatedFromMessageId() {
		return _createdFromMessageId;
	}

	public EmailMessage getCreatedFromMessage() {
		return getDao(EmailMessage.class).load(_createdFromMessageId);
	}

	public void setCreatedFromMessage(final EmailMessage objectValue) {
		EntityObjectProperty<EmailMessage> p = Properties.CREATED_FROM_MESSAGE;
		UUID original = _createdFromMessageId;
		_createdFromMessageId = getNullableId(objectValue);
		requestUpload(p, original, _createdFromMessageId);
	}

	public SfaDate getDeadlineDate() {
		return _deadlineDate;
	}

	public void setDeadlineDate(final SfaDate value) {
		DateProperty p = Properties.DEADLINE_DATE;
		SfaDate original = _deadlineDate;
		_deadlineDate = value;
		requestUpload(p, original, value);
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(final String value) {
		StringProperty p = Properties.DESCRIPTION;
		String original = _description;
		_description = value;
		requestUpload(p, original, value);
	}

	public UUID getCategoryId() {
		return _categoryId;
	}

	public BusinessRequestCategory getCategory() {
		return getDao(BusinessRequestCategory.class).load(_categoryId);
	}

	public void setCategory(final BusinessRequestCategory objectValue) {
		EntityObjectProperty<BusinessRequestCategory> p = Properties.CATEGORY;
		UUID original = _categoryId;
		_categoryId = getNullableId(objectValue);
		requestUpload(p, original, _categoryId);
	}

	public UUID getAssignedToOrgUnitId() {
		return _assignedToOrgUnitId;
	}

	public OrgUnit getAssignedToOrgUnit() {
		return getDao(OrgUnit.class).load(_assignedToOrgUnitId);
	}

	public void setAssignedToOrgUnitId(UUID value) {
		EntityObjectProperty<OrgUnit> p = Properties.ASSIGNED_TO_ORG_UNIT;
		UUID orig = _assignedToOrgUnitId;
		_assignedToOrgUnitId = value;
		requestUpload(p, orig, value);
	}

	public void setAssignedToOrgUnit(final OrgUnit objectValue) {
		EntityObjectProperty<OrgUnit> p = Properties.ASSIGNED_TO_ORG_UNIT;
		UUID original = _assignedToOrgUnitId;
		_assignedToOrgUnitId = getNullableId(objectValue);
		requestUpload(p, original, _assignedToOrgUnitId);
	}

	public UUID getAssignedToChairId() {
		return _assignedToChairId;
	}

	public Chair getAssignedToChair() {
		return getDao(Chair.class).load(_assignedToChairId);
	}

	public void setAssignedToChairId(UUID value) {
		EntityObjectProperty<Chair> p = Properties.ASSIGNED_TO_CHAIR;
		UUID orig = _assignedToChairId;
		_assignedToChairId = value;
		requestUpload(p, orig, value);
	}

	public void setAssignedToChair(final Chair objectValue) {
		EntityObjectProperty<Chair> p = Properties.ASSIGNED_TO_CHAIR;
		UUID original = _assignedToChairId;
		_assignedToChairId = getNullableId(objectValue);
		requestUpload(p, original, _assignedToChairId);
	}

	public UUID getResolutionInfoId() {
		return _resolutionInfoId;
	}

	public BusinessRequestResolutionInfo getResolutionInfo() {
		return getDao(BusinessRequestResolutionInfo.class).load(_resolutionInfoId);
	}

	public void setResolutionInfo(final BusinessRequestResolutionInfo objectValue) {
		EntityObjectProperty<BusinessRequestResolutionInfo> p = Properties.RESOLUTION_INFO;
		UUID original = _resolutionInfoId;
		_resolutionInfoId = getNullableId(objectValue);
		requestUpload(p, original, _resolutionInfoId);
	}

	public String getResolutionComment() {
		return _resolutionComment;
	}

	public void setResolutionComment(final String value) {
		StringProperty p = Properties.RESOLUTION_COMMENT;
		String original = _resolutionComment;
		_resolutionComment = value;
		requestUpload(p, original, value);
	}

	public UUID getResolvedById() {
		return _resolvedById;
	}

	public User getResolvedBy() {
		return getDao(User.class).load(_resolvedById);
	}

	public void setResolvedBy(final User objectValue) {
		EntityObjectProperty<User> p = Properties.RESOLVED_BY;
		UUID original = _resolvedById;
		_resolvedById = getNullableId(objectValue);
		requestUpload(p, original, _resolvedById);
	}

	public Date getResolvedDate() {
		return _resolvedDate;
	}

	public void setResolvedDate(final Date value) {
		DateProperty p = Properties.RESOLVED_DATE;
		Date original = _resolvedDate;
		_resolvedDate = value;
		requestUpload(p, original, value);
	}

	public BusinessRequestState getState() {
		return _state;
	}

	/**
	 * Only a transition into RESOLVED from another state stamps the resolution; this check must
	 * run before _state is overwritten. For example, OPEN to RESOLVED sets the resolved date to
	 * now and the resolver to the current user, RESOLVED to RESOLVED leaves the earlier stamps
	 * untouched, and RESOLVED to OPEN keeps the old stamps. The stamps go through their own
	 * setters, so they are queued for upload as well.
	 */
	public void setState(final BusinessRequestState value) {
		if (BusinessRequestState.RESOLVED.equals(value) && !BusinessRequestState.RESOLVED.equals(_state)) {
			setResolvedDate(new Date());
			setResolvedBy(User.getCurrent());
		}

		EntityObjectProperty<BusinessRequestState> p = Properties.STATE;
		BusinessRequestState original = _state;
		_state = value;
		requestUpload(p, original, value);
	}

	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException {
		// Reads PascalCase keys; the boolean is false only for Id, CreatedById, CreatedDatetime
		// and State, the values whose columns are non-null, and true for the other id, date and
		// enum reads.
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(JsonUtility.GetString(json, "Code"), JsonUtility.GetString(json, "Name"),
				JsonUtility.GetUUID(json, "CustomerId", true), JsonUtility.GetUUID(json, "CreatedById", false),
				JsonUtility.GetDate(json, "CreatedDatetime", false),
				JsonUtility.GetUUID(json, "CreatedInActivityId", true),
				JsonUtility.GetUUID(json, "CreatedFromMessageId", true),
				JsonUtility.GetSfaDate(json, "DeadlineDate", true), JsonUtility.GetString(json, "Description"),
				JsonUtility.GetUUID(json, "CategoryId", true), JsonUtility.GetUUID(json, "AssignedToOrgUnitId", true),
				JsonUtility.GetUUID(json, "AssignedToChairId", true),
				JsonUtility.GetUUID(json, "ResolutionInfoId", true),
				JsonUtility.GetString(json, "ResolutionComment"),
				JsonUtility.GetUUID(json, "ResolvedById", true),
				JsonUtility.GetDate(json, "ResolvedDatetime", true),
				JsonUtility.GetEnum(json, "State", false, BusinessRequestState.class));
	}

	/**
	 * Assigns every field directly, with no requestUpload calls and no resolution stamping from
	 * setState, so applying server data does not queue it for upload again. The argument order
	 * must match the positional call in updateFromJson.
	 */
	public void updateProperties(String code, String name, UUID customerId, UUID createdById, Date createdDate,
			UUID createdInActivityId, UUID createdFromMessageId, SfaDate deadlineDate, String description,
			UUID categoryId, UUID assignedToOrgUnitId, UUID assignedToChairId, UUID resolutionInfoId, String resolutionComment,
			UUID resolvedById, Date resolvedDate, BusinessRequestState state) {
		this._code = code;
		this._name = name;
		this._customerId = customerId;
		this._createdById = createdById;
		this._createdDate = createdDate;
		this._createdInActivityId = createdInActivityId;
		this._createdFromMessageId = createdFromMessageId;
		this._deadlineDate = deadlineDate;
		this._description = description;
		this._categoryId = categoryId;
		this._assignedToOrgUnitId = assignedToOrgUnitId;
		this._assignedToChairId = assignedToChairId;
		this._resolutionInfoId = resolutionInfoId;
		this._resolutionComment = resolutionComment;
		this._resolvedById = resolvedById;
		this._resolvedDate = resolvedDate;
		this._state = state;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public Object getJsonData() {
		return new BusinessRequestBase.Json(this);
	}

	@Override
	public boolean canUpload() throws SQLException {
		if (getCreatedInActivity() != null)
			return getCreatedInActivity().canUpload();

		return super.canUpload();
	}

	@JSON(include = false)
	public List<Blob> getDocuments() {
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		filter.typeId = CatalogContainer.BlobTypes.BUSINESS_REQUEST_ATTACHMENT;

		return getDao(Blob.class).getByFilter(filter);
	}

	@JSON(include = false)
	public List<Blob> getPhotos() {
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		filter.typeId = CatalogContainer.BlobTypes.BUSINESS_REQUEST_PHOTO;

		return getDao(Blob.class).getByFilter(filter);
	}

	@JSON(include = false)
	public String getAssignedTo() {
		if (getAssignedToChair() != null) {
			return getAssignedToChair().getOrgUnit().getHierarchyName() + "/" + getAssignedToChair().getName();
		} else if (getAssignedToOrgUnit() != null) {
			return getAssignedToOrgUnit().getHierarchyName();
		}

		return Application.getInstance().getString(R.string.not_assigned);
	}

	@Override
	public IContextNameProvider getCategoryType() {
		return getCategory();
	}

	@Override
	public SfaDate getRequestedDate() {
		return getDeadlineDate();
	}

	@Override
	public TargetTaskType getTargetTaskType() {
		if (_state.equals(BusinessRequestState.RESOLVED))
			return TargetTaskType.RESOLVED_REQUEST;

		return TargetTaskType.OPEN_REQUEST;
	}

	@Override
	public String getTargetValue() {
		return getDescription();
	}

	@JSON(include = false)
	public List<OrgUnit> getAssignedAreas() {
		List<OrgUnit> assignedAreas = new ArrayList<OrgUnit>();

		if (getAssignedToOrgUnit() != null) {
			assignedAreas.add(getAssignedToOrgUnit());
		} else if (getAssignedToChair() != null) {
			assignedAreas.add(getAssignedToChair().getOrgUnit());
		} else if (getCustomer() != null) {
			assignedAreas.addAll(getCustomer().getAreas());
		} else {
			throw new NullPointerException(
					"BusinessRequest invalid assignment - customer, assigned to chair and assigned to org. unit cannot be all null.");
		}

		return assignedAreas;
	}

	@JSON(include = false)
	/**
	 * If request can be resolved without activity which is under editation.
	 * 
	 * @return if request can be resolved without activity context
	 */
	public boolean canBeResolvedOutsideActivity() {
		// True only for requests with no customer that are also assigned within the current user's
		// areas, as decided by isForCurrentUser.
		return _customerId == null && isForCurrentUser();
	}

	@JSON(include = false)
	public boolean canBeEdited() {
		return this._createdById.equals(User.getCurrentId());
	}

	@JSON(include = false)
	public boolean canBeHandOver() {
		return canBeEdited() || isForCurrentUser();
	}

	@JSON(include = false)
	public boolean isForCurrentUser() {
		for (OrgUnit userArea : new ListOf<OrgUnit>(new AreasForCurrentUser())) {
			if (userArea.getId().equals(getAssignedToOrgUnitId())) {
				return true;
			} else if (getAssignedToChair() != null && 
					userArea.getId().equals(getAssignedToChair().getOrgUnitId()) && 
					User.getCurrent().getOnlyOccupiedChairs().contains(getAssignedToChair())) {
				return true;
			}
		}

		return false;
	}

	@JSON(include = false)
	public boolean isValid() {
		return _state.equals(BusinessRequestState.OPEN) || _state.equals(BusinessRequestState.RESOLVED);
	}

	@Override
	public String getComment() {
		return _resolutionComment != null ? _resolutionComment : "";
	}

	@Override
	public String getColor() {
		return getResolutionInfo() != null ? getResolutionInfo().getColor() : getState().getColor();
	}
}
