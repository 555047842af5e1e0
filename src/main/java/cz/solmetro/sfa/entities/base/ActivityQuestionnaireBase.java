/*
 * Stores one questionnaire filled in during an activity for that activity's customer, optionally
 * tied to a related entity and SKU, and tracks whether it is complete. The full constructor
 * records the ids, marks the row for upload and saves one QuestionResult per question, copying an
 * earlier answer when a source questionnaire has a result of the same question type.
 * updateCompletionState counts answered and required-but-unanswered results, switches between
 * COMPLETED and UNFINISHED, saves, then points the matching ActivitySku or ActivityInventoryItem
 * at this questionnaire. Results are never cached: every getResults call builds a new collection
 * filtered by this entity's id.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionResultCollection;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.filters.ActivitySkuFilter;
import cz.solmetro.sfa.filters.QuestionResultFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityQuestionnaireBase extends UploadableEntity {

	public static class Properties {
		public static final DateProperty COMPLETION_DATE = new DateProperty(R.string.created_date);
	}

	private static final long serialVersionUID = 7483363722104541384L;

	public static final String TABLE_NAME = "tblActivityQuestionnaire";
	public static final String FIELD_NAME_QUESTIONNAIRE_ID = "questionnaire_uid";
	public static final String FIELD_NAME_ACTIVITY_ID = "activity_uid";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_uid";
	public static final String FIELD_NAME_COMPLETION_STATE = "completion_state";
	public static final String FIELD_NAME_COMPLETION_DATE = "completion_date";
	public static final String FIELD_NAME_RELATED_ENTITY_ID = "related_entity_id";
	public static final String FIELD_NAME_RELATED_ENTITY_TYPE = "related_entity_type";
	public static final String FIELD_NAME_RELATED_SKU_ID = "related_sku_id";

	@DatabaseField(canBeNull = false, index = true, columnName = FIELD_NAME_QUESTIONNAIRE_ID)
	private UUID _questionnaireUid;

	@DatabaseField(canBeNull = false, index = true, columnName = FIELD_NAME_ACTIVITY_ID)
	private UUID _activityUid;

	@DatabaseField(canBeNull = false, index = true, columnName = FIELD_NAME_CUSTOMER_ID)
	private UUID _customerUid;

	@DatabaseField(canBeNull = false, persisterClass = SfaEnumType.class, columnName = FIELD_NAME_COMPLETION_STATE)
	private ActivityQuestionnaireCompletionState _completionState;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_COMPLETION_DATE)
	private Date _completionDate;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_RELATED_ENTITY_ID)
	private UUID _relatedEntityId;

	/**
	 * Never null in the database; a missing related entity is stored as an empty string, as the
	 * constructor and setRelatedEntity both do.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_RELATED_ENTITY_TYPE)
	private String _relatedEntityType;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_RELATED_SKU_ID)
	private UUID _relatedSkuId;

	public ActivityQuestionnaireBase() {
		super();
	}

	public ActivityQuestionnaireBase(ActivitySfa activity, Questionnaire questionnaire, SfaEntity relatedEntity, UUID relatedSkuId) {
		this(activity, questionnaire, relatedEntity, relatedSkuId, null);
	}

	/**
	 * The activity must have a customer, because its id is read here. The cast to
	 * ActivityQuestionnaire in the loops means this base only works when the concrete object is an
	 * ActivityQuestionnaire.
	 */
	public ActivityQuestionnaireBase(ActivitySfa activity, Questionnaire questionnaire, SfaEntity relatedEntity, UUID relatedSkuId,
			ActivityQuestionnaire copyResultsFrom) {
		super();
		// A new row always starts UNFINISHED with no completion date, whatever state the copied
		// source had.
		updateProperties(activity.getId(), questionnaire.getId(), activity.getCustomer().getId(), ActivityQuestionnaireCompletionState.UNFINISHED, null, relatedEntity == null ? null : relatedEntity.getId(), relatedEntity == null ? "" : relatedEntity.getServerType(),
				relatedSkuId);
		requestUpload();
		List<Question> questions = questionnaire.getQuestions();
		if (copyResultsFrom == null) {
			for (Question question : questions) {
				QuestionResult questionResult = new QuestionResult((ActivityQuestionnaire) this, question);
				questionResult.save();
			}
		}
		else {
			QuestionResultCollection originalResults = copyResultsFrom.getResults();
			for (Question question : questions) {
				QuestionResult copiedResult = originalResults.getByQuestionId(question.getId());
				// A result is copied only when the source has an answer for the same question id
				// and the question type has not changed. For example, a question that was text in
				// the source and is a number now gets a fresh empty result instead.
				if (copiedResult != null && copiedResult.getQuestionType() == question.getType()) {
					QuestionResult questionResult = new QuestionResult((ActivityQuestionnaire) this, copiedResult);
					questionResult.save();
				}
				else {
					QuestionResult questionResult = new QuestionResult((ActivityQuestionnaire) this, question);
					questionResult.save();
				}
			}
			// Copied answers may already meet the completion rule, so the state is recomputed from
			// the results saved just above.
			updateCompletionState();
		}
	}

	@JSON(include = true)
	public UUID getQuestionnaireUid() {
		return _questionnaireUid;
	}

	@JSON(include = true)
	public UUID getActivityUid() {
		return _activityUid;
	}

	@JSON(include = false)
	public ActivitySfa getActivity() {
		return getDao(ActivitySfa.class).load(_activityUid);
	}

	@JSON(include = true)
	public UUID getCustomerUid() {
		return _customerUid;
	}

	@JSON(include = false)
	public Customer getCustomer() {
		return getDao(Customer.class).load(_customerUid);
	}

	@JSON(include = false)
	public Questionnaire getQuestionnaire() {
		return getDao(Questionnaire.class).load(_questionnaireUid);
	}

	@JSON(include = true)
	public ActivityQuestionnaireCompletionState getCompletionState() {
		return _completionState;
	}

	@JSON(include = true)
	public Date getCompletionDate() {
		return _completionDate;
	}

	@JSON(include = false)
	public QuestionResultCollection getResults() {
		QuestionResultFilter filter = new QuestionResultFilter();
		filter.activityQuestionnaireUid = getId();
		return new QuestionResultCollection(filter);
	}

	/**
	 * Does nothing if already completed, so the completion date keeps the time of the first
	 * transition. Unanswered results are marked unchanged so that only answered ones are uploaded.
	 */
	public void setCompleted() {
		if (_completionState != ActivityQuestionnaireCompletionState.COMPLETED) {
			_completionState = ActivityQuestionnaireCompletionState.COMPLETED;
			_completionDate = new Date();
			preventUploadOfUnansweredItems();
			requestUpload();
		}
	}

	/**
	 * Acts only when leaving COMPLETED; any other state is left as it is.
	 */
	public void setUnfinished() {
		if (_completionState == ActivityQuestionnaireCompletionState.COMPLETED) {
			_completionState = ActivityQuestionnaireCompletionState.UNFINISHED;
			_completionDate = null;
			preventUploadOfUnansweredItems();
			requestUpload();
		}
	}

	/**
	 * Neither setCompleted nor setUnfinished saves this entity, so the save below persists
	 * whichever state was chosen.
	 */
	public void updateCompletionState() {
		int answered = 0;
		int requiredWithoutAnswer = 0;
		List<QuestionResult> results = getResults();
		for (QuestionResult result : results) {
			if (result.isAnswered()) {
				answered++;
			}
			else if (result.getQuestion().isRequiredWithParentCheck(results)) {
				requiredWithoutAnswer++;
			}
		}
		// there must be no unanswered required question and at least one answered
		// question to consider this questionnaire as finished
		if (results.size() == 0 || (answered > 0 && requiredWithoutAnswer == 0)) {
			setCompleted();
		}
		else {
			setUnfinished();
		}
		save();

		// update sku answered state
		if (getRelatedSkuId() != null) {
			ActivitySkuFilter filter = new ActivitySkuFilter();
			filter.activityUid = getActivityUid();
			// For SKU questionnaires the related entity id is matched as the store check id.
			filter.storeCheckUid = getRelatedEntityId();
			filter.skuUid = getRelatedSkuId();
			// Only the first matching ActivitySku row is updated.
			filter.limitRows = 1L;

			List<ActivitySku> skus = SfaApp.getInstance().getDao(ActivitySku.class).getByFilter(filter);
			if (skus.size() > 0) {
				ActivitySku activitySku = skus.get(0);
				activitySku.setActivityQuestionnaireId(getId());
				SfaApp.getInstance().getDao(ActivitySku.class).save(activitySku);
			}
		}
		// An empty related type never matches, so the inventory item lookup only runs when a
		// related entity was set with that server type.
		if (getServerType(ActivityInventoryItem.class).equals(getRelatedEntityType())) {
			// update also activity inventory item
			ActivityInventoryItem activityInventoryItem = getDao(ActivityInventoryItem.class).load(getRelatedEntityId());
			activityInventoryItem.setActivityQuestionnaireId(getId());
			activityInventoryItem.save();
		}
	}

	/**
	 * Builds a UnitOfWork holding this questionnaire and each of its results, each deactivated
	 * through deactivateThis. The caller applies it.
	 */
	public UnitOfWork deactivate() {
		UnitOfWork uow = new UnitOfWork();
		uow.add(getDao(ActivityQuestionnaire.class), deactivateThis());
		for (QuestionResult questionResult : getResults()) {
			uow.add(getDao(QuestionResult.class), questionResult.deactivateThis());
		}
		return uow;
	}

	/**
	 * Only the completion state is reset here; the completion date is left unchanged.
	 */
	private ActivityQuestionnaire deactivateThis() {
		_completionState = ActivityQuestionnaireCompletionState.UNFINISHED;
		return (ActivityQuestionnaire) this;
	}

	private void preventUploadOfUnansweredItems() {
		// get all question results which are unanswered (empty values etc.)
		List<QuestionResult> results = getResults();
		for (QuestionResult result : results) {
			if (!result.isAnswered()) {
				result.setNotChanged();
				result.save();
			}
		}
	}

	@JSON(include = true)
	public UUID getRelatedEntityId() {
		return _relatedEntityId;
	}

	@JSON(include = true)
	public String getRelatedEntityType() {
		return _relatedEntityType;
	}

	public void setRelatedEntity(SfaEntity entity) {
		// Old and new values go to requestUpload before the fields are assigned, so the old values
		// are read before they change. A null entity gives a null id and an empty type.
		requestUpload(this._relatedEntityId, entity == null ? null : entity.getId());
		requestUpload(this._relatedEntityType, entity == null ? "" : entity.getServerType());
		this._relatedEntityId = entity == null ? null : entity.getId();
		this._relatedEntityType = entity == null ? "" : entity.getServerType();
	}

	@JSON(include = true)
	public UUID getRelatedSkuId() {
		return _relatedSkuId;
	}

	public void setRelatedSkuId(UUID relatedSkuId) {
		requestUpload(this._relatedSkuId, relatedSkuId);
		this._relatedSkuId = relatedSkuId;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Id, ActivityId, QuestionnaireId and CustomerId are required; UUID.fromString throws on a
		// malformed value.
		setId(UUID.fromString(json.getString("Id")));
		// A JSON null CompletionDate becomes null; any other value is parsed as an ASP-style JSON
		// date.
		updateProperties(UUID.fromString(json.getString("ActivityId")), UUID.fromString(json.getString("QuestionnaireId")), UUID.fromString(json.getString("CustomerId")), JsonUtility.GetEnum(json, "CompletionState", false,
				ActivityQuestionnaireCompletionState.class), json.isNull("CompletionDate") ? null : DateUtils.getDateFromAspJson(json.getString("CompletionDate")), JsonUtility.GetUUID(json, "RelatedEntityId", true), JsonUtility.GetString(json,
				"RelatedEntityType"), JsonUtility.GetUUID(json, "RelatedSkuId", true));
	}

	/**
	 * Assigns all fields directly without requestUpload. The constructor and server updates use
	 * it, so these changes by themselves are not marked for upload.
	 */
	public void updateProperties(UUID activityUid, UUID questionnaireUid, UUID customerUid, ActivityQuestionnaireCompletionState completionState, Date completionDate, UUID relatedEntityId, String relatedEntityType, UUID relatedSkuId) {
		this._activityUid = activityUid;
		this._questionnaireUid = questionnaireUid;
		this._customerUid = customerUid;
		this._completionState = completionState;
		this._completionDate = completionDate;
		this._relatedEntityId = relatedEntityId;
		this._relatedEntityType = relatedEntityType;
		this._relatedSkuId = relatedSkuId;
	}

	@Override
	public void finishUpload() {
		// A finished upload clears the changed flag, so the row is not sent again until something
		// calls requestUpload.
		setNotChanged();
	}

	@Override
	public boolean canUpload() throws SQLException {
		// Whether this row may be uploaded is decided entirely by its activity, through
		// ActivitySfa.canBeRelatedItemsUploaded.
		return ActivitySfa.canBeRelatedItemsUploaded(getActivity());
	}
}
