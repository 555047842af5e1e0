/*
 * Links one activity to one business target by copying the target's name, target value and
 * comment, and holds the user's tri-state fulfilment mark and marked value. The building
 * constructor can prefill the mark from the newest fulfilled record for the same customer and then
 * requests upload. updateFromJson replaces every field and finishes with setNotChanged. canUpload
 * is refused until the owning activity allows its related items to upload. Each call to the
 * activity, business target and questionnaire accessors loads them again through a DAO. Static
 * helpers convert checkbox integers to and from the Boolean mark, and a comparator sorts records
 * by activity date, newest first.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.filters.ActivityBusinessTargetFilter;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.ui.controls.list.QuestionnaireIndicatorListItemControl;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityBusinessTargetBase extends UploadableEntity
	implements QuestionnaireIndicatorListItemControl.Entity
{
	private static final long serialVersionUID = -2065255485882040393L;

	public static final String TABLE_NAME = "tblActivityBusinessTarget";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_ACTIVITY_ID = "activity_id";
	public static final String FIELD_NAME_BUSINESS_TARGET_ID = "business_target_id";
	public static final String FIELD_NAME_TARGET_VALUE = "target_value";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_MARKED_AS_FULFILLED = "marked_as_fulfilled";
	public static final String FIELD_NAME_MARKED_VALUE = "marked_value";

	@DatabaseField(columnName = FIELD_NAME_ACTIVITY_ID, canBeNull = false, index = true)
	private UUID _activityId;

	@DatabaseField(columnName = FIELD_NAME_BUSINESS_TARGET_ID, canBeNull = false, index = true)
	private UUID _businessTargetId;

	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(columnName = FIELD_NAME_TARGET_VALUE, canBeNull = false)
	private String _targetValue;

	@DatabaseField(columnName = FIELD_NAME_COMMENT, canBeNull = false)
	private String _comment;

	/**
	 * The only nullable column: null means no mark yet, true means fulfilled and false means not
	 * fulfilled, which the converters below map to checkbox states 0, 1 and 2.
	 */
	@DatabaseField(columnName = FIELD_NAME_MARKED_AS_FULFILLED,  canBeNull = true)
	private Boolean _markedAsFulfilled;
	
	@DatabaseField(columnName = FIELD_NAME_MARKED_VALUE, canBeNull = false)
	private String _markedValue;

	/**
	 * Default constructor required by ORMLite.
	 */
	public ActivityBusinessTargetBase()
	{

	}

	/**
	 * Creates activity business target from the business target.
	 * If recurrence mode (RecurrenceMode) is set to ONE_TIME and target record is 
	 * defined as "visible if check done", then marked values of the last (based on 
	 * activity realization date) fulfilled target of the same customer are used in 
	 * new target, otherwise marked_as_fulfilled is null and marked_value is empty.
	 * 
	 * @param activity
	 * @param businessTarget
	 */
	public ActivityBusinessTargetBase(ActivitySfa activity,
		BusinessTarget businessTarget)
	{
		
		// lastTarget stays null unless the target is ONE_TIME and visible if check done; in that
		// case the mark starts as null and the marked value as an empty string.
		ActivityBusinessTarget lastTarget = null;
		if(businessTarget.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME)
			&& businessTarget.getIsVisibleInActivityIfCheckDone())
		{
			ActivityBusinessTargetFilter filter =
				new ActivityBusinessTargetFilter();
			filter.state = EntityState.Active;
			filter.businessTargetId = businessTarget.getId();
			filter.isFulfilled = true;
			// The filter returns active, fulfilled records of the same business target; the loop
			// keeps those whose activity has this activity's customer and picks the latest
			// realization date, so matches on day 5 and day 9 yield the day 9 record.
			for(ActivityBusinessTarget target : getDao(ActivityBusinessTarget.class)
				.getByFilter(filter))
			{
				// Records with no activity or no customer are skipped; the equals check also
				// rejects every candidate when the new activity's customer ID is null.
				if(target.getActivity() == null
					|| target.getActivity().getCustomerId() == null
					|| !target.getActivity().getCustomerId().equals(activity.getCustomerId()))
				{
					continue;
				}
				// The comparison uses strict after, so when two records share a realization date
				// the one found first is kept.
				if(lastTarget == null
					|| target.getActivity().getRealizationDate()
						.after(lastTarget.getActivity().getRealizationDate()))
				{
					lastTarget = target;
				}
			}			
		}
		
		_activityId = activity.getId();
		_businessTargetId = businessTarget.getId();
		_name = businessTarget.getName();
		_state = EntityState.Active;
		_targetValue = businessTarget.getTargetValue();
		_comment = businessTarget.getComment();
		_markedAsFulfilled = (lastTarget != null) ?
			lastTarget.isMarkedAsFulfilled() : null;
		_markedValue = (lastTarget == null) ?
			"" : lastTarget.getMarkedValue();
		
		// Called only after every field is filled, so the upload request covers the completed
		// record.
		requestUpload();
	}

	@JSON(include = true)
	public UUID getActivityId()
	{
		return _activityId;
	}

	@Override
	@JSON(include = false)
	public ActivitySfa getActivity()
	{
		// Loads the activity from the DAO on every call; the result is not cached on the entity.
		return getDao(ActivitySfa.class).load(_activityId);
	}

	@JSON(include = true)
	public UUID getBusinessTargetId()
	{
		return _businessTargetId;
	}

	@JSON(include = false)
	public BusinessTarget getBusinessTarget()
	{
		return getDao(BusinessTarget.class).load(_businessTargetId);
	}

	@JSON(include = true)
	public String getName()
	{
		return _name;
	}

	@JSON(include = true)
	public EntityState getState()
	{
		return _state;
	}

	@JSON(include = true)
	public String getTargetValue()
	{
		return _targetValue;
	}

	@JSON(include = true)
	public String getComment()
	{
		return _comment;
	}

	@JSON(include = true)
	public Boolean isMarkedAsFulfilled()
	{
		return _markedAsFulfilled;
	}

	public void setMarkedAsFulfilled(Boolean value)
	{
		requestUpload(_markedAsFulfilled, value);
		_markedAsFulfilled = value;
	}	
	
	@JSON(include = true)
	public String getMarkedValue()
	{
		return _markedValue;
	}

	public void setMarkedValue(String value)
	{
		requestUpload(_markedValue, value);
		_markedValue = value;
	}

	@Override
	public void updateFromJson(JSONObject json)
			throws JSONException, SQLException, SfaException
	{
		// Unlike the other fields, Id is read with getString and UUID.fromString, so a missing key
		// throws JSONException and a malformed value throws IllegalArgumentException.
		setId(UUID.fromString(json.getString("Id")));
		Boolean mandatoryUpload = false;
		updateProperties(
			JsonUtility.GetUUID(json, "ActivityId", mandatoryUpload),
			JsonUtility.GetUUID(json, "BusinessTargetId", mandatoryUpload),
			JsonUtility.GetString(json, "Name"),
			JsonUtility.GetEnum(json, "State", mandatoryUpload, EntityState.class),
			JsonUtility.GetString(json, "TargetValue"),
			JsonUtility.GetString(json, "Comment"),
			JsonUtility.GetBoolean(json, "MarkedAsFulfilled", true),
			JsonUtility.GetString(json, "MarkedValue"));
		
		// Runs after updateProperties so the reset follows every assignment made from the JSON.
		setNotChanged();
	}

	/**
	 * Updates all properties of business target without ID.
	 * 
	 * @param name
	 * @param state
	 * @param targetValue
	 */
	public void updateProperties(UUID activityId, UUID businessTargetId,
		String name, EntityState state, String targetValue, String comment,
		Boolean markedAsFulfilled, String markedValue)
	{
		_activityId = activityId;
		_businessTargetId = businessTargetId;
		_name = name;
		_state = state;
		_targetValue = targetValue;
		_comment = comment;
		_markedAsFulfilled = markedAsFulfilled;
		_markedValue = markedValue;
	}

	@Override
	public void finishUpload()
	{
		setNotChanged();
	}

	@Override
	public boolean canUpload() throws SQLException
	{
		// The owning activity is checked first; only when ActivitySfa.canBeRelatedItemsUploaded
		// accepts it does the decision pass to the base class.
		if(!ActivitySfa.canBeRelatedItemsUploaded(getActivity()))
		{
			return false;
		}
		return super.canUpload();
	}
	
	/**
	 * Comparator that compares two ActivityBusinessTarget entities by activity date.
	 * Latest date will be first in sorted list. 
	 */
	public static final Comparator<ActivityBusinessTarget> dateComparator =
		new Comparator<ActivityBusinessTarget>()
	{

		@Override
		public int compare(ActivityBusinessTarget lhs, ActivityBusinessTarget rhs)
		{
			// The operands are swapped, rhs against lhs, to get a descending order: realization
			// days 3 and 7 sort as 7 then 3. Every comparison loads both activities through
			// getActivity.
			return rhs.getActivity().getRealizationDate().compareTo(
				lhs.getActivity().getRealizationDate());
		}
	};
	
	/**
	 * Converts CheckBox state to target state.
	 * 0 is converted to null
	 * 1 is converted to true
	 * Any other integer is converted to false
	 * 
	 * @param checkboxState
	 * @return target state as Boolean
	 */
	public static Boolean convertCheckBoxStateToTargetState(int checkboxState)
	{
		// Checkbox 0 gives null, 1 gives true, and 2 or any other value such as -1 gives false.
		switch(checkboxState)
		{
			case 0:
				return null;
			case 1:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Converts target state to CheckBox state.
	 * Null is converted to 0, true is converted to 1 and false is converted to 2.
	 * 
	 * @param targetState
	 * @return CheckBox state
	 */
	public static int convertTargetStateToCheckBoxState(Boolean targetState)
	{
		// Inverse of the converter above for its three main states: null, true and false
		// round-trip through 0, 1 and 2.
		if(targetState == null)
		{
			return 0;
		}
		else if(targetState)
		{
			return 1;
		}
		return 2;
	}
	

	@Override
	@JSON(include = false)
	public Questionnaire getQuestionnaire()
	{
		// getBusinessTarget is called twice, each time a separate DAO load, and it must return a
		// business target for this check to work.
		if(getBusinessTarget().getQuestionnaireId() != null)
		{
			return SfaApp.getInstance().getDao(Questionnaire.class).load(
					getBusinessTarget().getQuestionnaireId());
		}
		return null;
	}

	@Override
	@JSON(include = false)
	public boolean canBeAnswered()
	{
		// True only when the business target has a questionnaire ID and that questionnaire loads
		// as non-null.
		return getQuestionnaire() != null;
	}

	@Override
	@JSON(include = false)
	public ActivityQuestionnaire getActivityQuestionnaire()
	{
		Questionnaire questionnaire = getQuestionnaire();
		if(questionnaire != null)
		{
			// Looks for COMPLETED questionnaires of this activity and questionnaire; the loop
			// checks the questionnaire UID again and returns the first match, or null when there
			// is none.
			ActivityQuestionnaireFilter filter =
				new ActivityQuestionnaireFilter();
			filter.questionnaireId = questionnaire.getId();
			filter.activityId = getActivityId();
			filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
			List<ActivityQuestionnaire> qaList = SfaApp.getInstance().getDao(
				ActivityQuestionnaire.class).getByFilter(filter);
			for(ActivityQuestionnaire qa : qaList)
			{
				if(questionnaire.getId().equals(qa.getQuestionnaireUid()))
				{
					return qa;
				}
			}
		}
		return null;
	}

	@Override
	@JSON(include = false)
	public SfaEntity getEntity()
	{
		// Supplies this record as the entity behind the questionnaire list item control.
		return this;
	}

}
