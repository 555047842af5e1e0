/*
 * Persists a questionnaire definition through ORMLite column mappings and decides whether it may
 * be answered within an activity. The mapped fields are written only by updateProperties, which
 * updateFromJson feeds from a JSON object whose keys correspond to the columns. Related data is
 * read on demand through DAOs: the active questions, the planning user, and a photo blob whose id
 * is cached in a field that has no column. canBeAnswered combines the state, the validity window,
 * the last completion date and the recurrence mode into one yes/no answer.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.filters.SchedulingTriggerPlanItemFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.ActivityQuestionnaireDao;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.filters.QuestionFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireBase extends SfaEntity
{
	/**
	 * The annotations below take their column names from these constants, so a column is renamed
	 * by changing only its constant.
	 */
	public static final String TABLE_NAME = "tblQuestionnaire";

	private static final long serialVersionUID = -4970763053782057799L;
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_TYPE = "type";
	public static final String FIELD_NAME_MANDATORY = "mandatory";
	public static final String FIELD_NAME_RECURRENCE_MODE = "recurrence_mode";
	public static final String FIELD_NAME_VALID_FROM = "valid_from";
	public static final String FIELD_NAME_VALID_TO = "valid_to";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_AREA_SCOPES_ID = "area_scopes_id";
	public static final String FIELD_NAME_PLANNED_BY_ID = "planned_by_id";
	public static final String FIELD_NAME_COPY_PREVIOUS_RESULT = "copy_previous_result";
	public static final String FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE = "is_visible_in_activity_if_check_done";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class)
	private QuestionnaireType _type;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_MANDATORY)
	private boolean _mandatory;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_VALID_FROM, persisterClass = SfaDateType.class)
	private SfaDate _validFrom;

	/**
	 * The only nullable date: a null valid-to means no end of validity, and canBeAnswered then
	 * skips the upper bound check.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_VALID_TO, persisterClass = SfaDateType.class)
	private SfaDate _validTo;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
	private String _comment;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_AREA_SCOPES_ID)
	private UUID _areaScopesId;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PLANNED_BY_ID)
	private UUID _plannedById;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COPY_PREVIOUS_RESULT)
	private boolean _copyPreviousResult;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_RECURRENCE_MODE, persisterClass = SfaEnumType.class)
	private RecurrenceMode _recurrenceMode;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_VISIBLE_IN_ACTIVITY_IF_CHECK_DONE)
	private boolean _isVisibleInActivityIfCheckDone;

	/**
	 * Has no annotation, so it is not stored; getPhoto fills it lazily and reuses it on later
	 * calls on this instance.
	 */
	private UUID _blobId;

	public String getCode()
	{
		return _code;
	}

	public String getName()
	{
		return _name;
	}

	public QuestionnaireType getType()
	{
		return _type;
	}

	public boolean isMandatory()
	{
		return _mandatory;
	}

	/**
	 * Calls equals on the field, so a questionnaire whose recurrence mode was never set throws
	 * NullPointerException here.
	 */
	public boolean isOneTime()
	{
		return _recurrenceMode.equals(RecurrenceMode.ONE_TIME);
	}

	public SfaDate getValidFrom()
	{
		return _validFrom;
	}

	public SfaDate getValidTo()
	{
		return _validTo;
	}

	public String getComment()
	{
		return _comment;
	}

	public EntityState getState()
	{
		return _state;
	}

	public UUID getAreaScopesId()
	{
		return _areaScopesId;
	}

	public UUID getPlannedById()
	{
		return _plannedById;
	}

	/**
	 * Loads the user through the DAO on every call; nothing is cached.
	 */
	public User getPlannedBy()
	{
		return getDao(User.class).load(_plannedById);
	}

	public boolean getCopyPreviousResult()
	{
		return _copyPreviousResult;
	}
	
	public RecurrenceMode getRecurrenceMode()
	{
		return this._recurrenceMode;
	}
	
	public boolean getIsVisibleInActivityIfCheckDone()
	{
		return _isVisibleInActivityIfCheckDone;
	}

	/**
	 * Queries only Active questions whose questionnaire id is this one; the order is whatever the
	 * DAO returns.
	 */
	public List<Question> getQuestions()
	{
		QuestionFilter filter = new QuestionFilter();
		filter.state = EntityState.Active;
		filter.questionnaireUid = getId();
		return this.getDao(Question.class).getByFilter(filter);
	}

	/**
	 * Searches for an Active blob of the questionnaire blob type whose parent is this
	 * questionnaire and takes the first one returned. When none is found the id stays null, so the
	 * search runs again on the next call.
	 */
	public Blob getPhoto()
	{
		if (_blobId == null)
		{
			final BlobType type = this.getDao(BlobType.class).load(CatalogContainer.BlobTypes.QUESTIONNAIRE_TYPE);

			final BlobFilter filter = new BlobFilter();
			filter.parentId = getId();
			filter.typeId = type.getId();
			filter.state = EntityState.Active;
			final List<Blob> blobs = this.getDao(Blob.class).getByFilter(filter);

			if (blobs.size() > 0)
				this._blobId = blobs.get(0).getId();
		}
		return SfaApp.getInstance().getDao(Blob.class).load(this._blobId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Id, Name, IsMandatory and Comment use plain org.json getters, which throw JSONException
		// when the key is missing; the rest go through JsonUtility, where only ValidTo, whose
		// column may be null, passes true as the third argument.
		this.setId(UUID.fromString(json.getString("Id")));
		updateProperties(
				JsonUtility.GetString(json, "Code"),
				json.getString("Name"),
				JsonUtility.GetEnum(json, "Type", false, QuestionnaireType.class),
				json.getBoolean("IsMandatory"),
				JsonUtility.GetSfaDate(json, "ValidFrom", false),
				JsonUtility.GetSfaDate(json, "ValidTo", true),
				json.getString("Comment"),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetUUID(json, "AreaScopesId", false),
				JsonUtility.GetUUID(json, "PlannedById", false),
				JsonUtility.GetBoolean(json, "CopyPreviousResult", false),
				JsonUtility.GetEnum(json, "RecurrenceMode", false, RecurrenceMode.class),
				JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", false));
	}

	/**
	 * Overwrites every mapped field at once; the id and the cached blob id are left as they were.
	 */
	public void updateProperties(
			String code,
			String name,
			QuestionnaireType type,
			boolean mandatory,
			SfaDate validFrom,
			SfaDate validTo,
			String comment,
			EntityState state,
			UUID areaScopesId,
			UUID plannedById,
			boolean copyPreviousResult,
			RecurrenceMode recurrenceMode,
			boolean isVisibleInActivityIfCheckDone)
	{
		this._code = code;
		this._name = name;
		this._type = type;
		this._mandatory = mandatory;
		this._validFrom = validFrom;
		this._validTo = validTo;
		this._comment = comment;
		this._state = state;
		this._areaScopesId = areaScopesId;
		this._plannedById = plannedById;
		this._copyPreviousResult = copyPreviousResult;
		this._recurrenceMode = recurrenceMode;
		this._isVisibleInActivityIfCheckDone = isVisibleInActivityIfCheckDone;
	}

	/**
	 * Passes null for both the entity and the entity item, and the completion lookup receives them
	 * as given.
	 */
	public boolean canBeAnswered(final ActivitySfa activity)
	{
		return canBeAnswered(activity, null);
	}

	public boolean canBeAnswered(final ActivitySfa activity, final SfaEntity entity)
	{
		return canBeAnswered(activity, entity, null);
	}

	/**
	 * The checks run in order. The questionnaire must be Active, and the activity's realization
	 * date must not precede validFrom or follow validTo when it is set. One never completed for
	 * this customer, activity, entity and item is answerable. After a completion, ONE_TIME
	 * refuses, RECURRENCE defers to the trigger plan, and any other mode allows answering again.
	 */
	public boolean canBeAnswered(final ActivitySfa activity, final SfaEntity entity, final UUID entityItemId)
	{
		if (getState() != EntityState.Active)
			return false;

		final SfaDate realizationDate = activity.getRealizationDate();
		if (realizationDate.before(getValidFrom()))
			return false;
		if (getValidTo() != null
				&& realizationDate.after(getValidTo()))
			return false;

		final Date lastCompletionDate = ((ActivityQuestionnaireDao)getDao(ActivityQuestionnaire.class)).getLastCompletionDate(activity.getCustomerId(), this.getId(), activity, entity, entityItemId);
		if (lastCompletionDate == null)
			return true;
		if (isOneTime())
			return false;
		if (getRecurrenceMode().equals(RecurrenceMode.RECURRENCE))
		{
			// Asks for at most one trigger plan item of this questionnaire, with the activity's
			// realization begin as the upper bound.
			SchedulingTriggerPlanItemFilter filter = new SchedulingTriggerPlanItemFilter();
			filter.to = activity.getRealizationBegin();
			filter.parentId = this.getId();
			filter.limitRows = 1L;
			List<SchedulingTriggerPlanItem> triggerPlanItems = this.getDao(SchedulingTriggerPlanItem.class).getByFilter(filter);
			// Answering is allowed again only when the last completion is at or before that item's
			// planned time; with no item, or a completion after it, the result is false. Example:
			// completed at 10:00 with an item planned at 12:00 gives true; completed at 13:00
			// gives false.
			if (triggerPlanItems.size() > 0)
				if (lastCompletionDate.compareTo(triggerPlanItems.get(0).getPlannedDateTime()) <= 0)
					return true;
			return false;
		}
		return true;
	}
}
