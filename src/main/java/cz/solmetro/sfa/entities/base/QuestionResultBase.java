/*
 * Stores one answer to one question within one activity questionnaire, as a database row whose
 * value sits in a column chosen by the question type: semicolon-joined options, a decimal, a
 * string, a date, or photo blobs found by this result's id. Setters pass the old and new value to
 * requestUpload before or after storing, so user edits flag the row for upload, while
 * updateProperties and updateFromJson assign fields directly and flag nothing. Related question,
 * questionnaire and blobs are loaded through DAOs on every call; only the split option array is
 * cached, and it is reset whenever the options value is replaced. canUpload decides whether a
 * flagged row may be sent, and finishUpload clears the flag afterwards.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionType;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for question results
 */
public class QuestionResultBase extends UploadableEntity {

    private static final long serialVersionUID = -3464297693335142134L;

    //region Constants

    public static final String TABLE_NAME = "tblQuestionResult";
    /**
     * Column names used by the DatabaseField annotations below; changing one changes the column
     * the field maps to.
     */
    public static final String FIELD_NAME_QUESTION_UID = "question_uid";
    public static final String FIELD_NAME_ACTIVITY_QUESTIONNAIRE_UID = "activity_questionnaire_uid";
    public static final String FIELD_NAME_OPTIONS_VALUE = "options_value";
    public static final String FIELD_NAME_DECIMAL_VALUE = "decimal_value";
    public static final String FIELD_NAME_STRING_VALUE = "string_value";
    public static final String FIELD_NAME_QUESTION_TYPE = "question_type";
    public static final String FIELD_NAME_COMMENT = "comment";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_DATETIME_VALUE = "datetime_value";

    //endregion

    //region Properties

    private int _level;

    /**
     * Copied from the question when the result is created, so isAnswered can pick the value column
     * that counts without loading the question.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_QUESTION_TYPE, persisterClass = SfaEnumType.class)
    private QuestionType questionType;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
    private String comment;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState state;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_QUESTION_UID)
    private UUID questionUid;

    /**
     * Indexed, which speeds up queries that select results by their activity questionnaire.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ACTIVITY_QUESTIONNAIRE_UID, index = true)
    private UUID activityQuestionnaireUid;

    /**
     * Cannot be null in the database, so the constructors and resetValue store an empty string to
     * mean nothing is selected.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_OPTIONS_VALUE)
    private String optionsValue;

    /**
     * Holds the text answer; setBlobValue also writes a blob id into this column as a string.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STRING_VALUE)
    private String stringValue;

    /**
     * Nullable: null means the YES_NO, number and CONFIRMATION types count as unanswered.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_DECIMAL_VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal decimalValue;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_DATETIME_VALUE, persisterClass = SfaDateType.class)
    private SfaDate datetimeValue;

    /**
     * Cache for getOptionList; setOptionsValue and updateProperties set it back to null so the
     * next call splits the new value.
     */
    private String[] optionsArray = null;

    //endregion

    public QuestionResultBase() {
        // No-argument constructor, which ORMLite needs to build rows read from the database.
        super();
    }

    public QuestionResultBase(ActivityQuestionnaire actAct, Question question) {
        // Blank result for a question: empty strings for the non-null text columns, null decimal
        // and date. The state is Active only when the question has no parent question, otherwise
        // Inactive. requestUpload flags the new row for upload.
        this.updateProperties(question.getId(), actAct.getId(), "", null, "", question.getType(), "", question.getParentQuestion() == null ? EntityState.Active : EntityState.Inactive, null);
        this.requestUpload();
    }

    public QuestionResultBase(ActivityQuestionnaire actAct, QuestionResult questionResult) {
        // Copy of another result into a new activity questionnaire. For PHOTO only the question
        // link and type are taken, and the state is worked out again from the parent question,
        // because photos are blobs tied to the source result's id rather than stored in a column.
        // Every other type copies all values, the comment and the state as they are.
        if (questionResult.getQuestionType().equals(QuestionType.PHOTO)) {
            this.updateProperties(questionResult.getQuestionUid(), actAct.getId(), "", null, "", questionResult.getQuestionType(), "", questionResult.getQuestion().getParentQuestion() == null ? EntityState.Active : EntityState.Inactive, null);
        } else {
            this.updateProperties(questionResult.getQuestionUid(), actAct.getId(), questionResult.getOptionsValue(), questionResult.getDecimalValue(), questionResult.getStringValue(), questionResult.getQuestionType(), questionResult.getComment(), questionResult.getState(), questionResult.getDatetimeValue());
        }
        this.requestUpload();
    }

    //region Properties

    @JSON(include = true)
    public UUID getQuestionUid() {
        return questionUid;
    }

    @JSON(include = false)
    public Question getQuestion() {
        // Loads the question from the database on every call; callers that need it repeatedly
        // should keep the returned object.
        return getDao(Question.class).load(getQuestionUid());
    }

    @JSON(include = true)
    public UUID getActivityQuestionnaireUid() {
        return this.activityQuestionnaireUid;
    }

    @JSON(include = false)
    public ActivityQuestionnaire getActivityQuestionnaire() {
        return getDao(ActivityQuestionnaire.class).load(getActivityQuestionnaireUid());
    }

    @JSON(include = true)
    public String getOptionsValue() {
        return this.optionsValue;
    }

    public void setOptionsValue(String val) {
        // Called before the assignment so requestUpload still sees the old value next to the new
        // one.
        requestUpload(this.optionsValue, val);
        this.optionsValue = val;
        // Invalidates the cached split so getOptionList reflects the new value.
        optionsArray = null;
    }

    @JSON(include = true)
    public SfaDecimal getDecimalValue() {
        return this.decimalValue;
    }

    public void setDecimalValue(SfaDecimal value) {
        requestUpload(this.decimalValue, value);
        this.decimalValue = value;
    }

    @JSON(include = true)
    public String getStringValue() {
        return this.stringValue;
    }

    public void setStringValue(String val) {
        requestUpload(this.stringValue, val);
        this.stringValue = val;
    }

    @JSON(include = true)
    public QuestionType getQuestionType() {
        return this.questionType;
    }

    @JSON(include = true)
    public String getComment() {
        return this.comment;
    }

    public void setComment(String val) {
        requestUpload(this.comment, val);
        this.comment = val;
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
    public SfaDate getDatetimeValue() {
        return datetimeValue;
    }

    public void setDatetimeValue(SfaDate value) {
        // Saves the old value first because the field is overwritten before requestUpload is
        // called; the effect matches the other setters.
        SfaDate oldValue = this.datetimeValue;
        this.datetimeValue = value;
        requestUpload(oldValue, value);
    }

    //endregion

    //region More properties

    @JSON(include = false)
    public boolean isAnswered() {
        // A result counts as answered when the column for its type is filled: a non-null decimal
        // for YES_NO, DECIMAL_NUMBER, INTEGER_NUMBER and CONFIRMATION, non-empty text for TEXT, a
        // non-empty options value for ONE_OPTION and MORE_OPTIONS, a non-null date for DATE. For
        // PHOTO it asks the database for an active photo blob. Any other type yields false.
        if ((questionType == QuestionType.YES_NO && decimalValue != null)
                || (questionType == QuestionType.DECIMAL_NUMBER && decimalValue != null)
                || (questionType == QuestionType.INTEGER_NUMBER && decimalValue != null)
                || (questionType == QuestionType.TEXT && !stringValue.isEmpty())
                || (questionType == QuestionType.ONE_OPTION && !optionsValue.isEmpty())
                || (questionType == QuestionType.MORE_OPTIONS && !optionsValue.isEmpty())
                || (questionType == QuestionType.PHOTO && hasBlobValue())
                || (questionType == QuestionType.DATE && datetimeValue != null)
                || (questionType == QuestionType.CONFIRMATION && decimalValue != null)) {
            return true;
        }
        return false;
    }

    @JSON(include = false)
    public String[] getOptionList() {
        // Splits lazily on ";" with TextUtils.split and caches the result; a null options value
        // gives an empty array rather than null.
        if (optionsArray == null) {
            if (optionsValue == null) {
                optionsArray = new String[]{};
            } else {
                String delimeter = ";";
                optionsArray = TextUtils.split(optionsValue, delimeter, false);
            }
        }
        return optionsArray;
    }

    /**
     * @return question result position in sequence of question values
     * @throws {@link IllegalArgumentException} if question result type
     *                is different than ONE_OPTION
     */
    @JSON(include = false)
    public Integer getSelectedPosition() {
        // Only single-choice results have one position; any other type throws.
        if (getQuestionType() != QuestionType.ONE_OPTION) {
            throw new IllegalArgumentException();
        }
        Integer position = null;
        if (getOptionsValue() != null) {
            // Removes every ";" before comparing, so a stored value of "Red;" matches a question
            // value "Red". With question values Blue and Red that gives position 1; no match
            // leaves the result null.
            String cleanOptionsValue = getOptionsValue().replace(";", "");
            String[] questionValues = getQuestion().getValues();
            for (int i = 0; i < questionValues.length; i++) {
                if (cleanOptionsValue.equals(questionValues[i])) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * @return question result positions in sequence of question values
     * @throws {@link IllegalArgumentException} if question result type
     *                is different than MORE_OPTIONS
     */
    @JSON(include = false)
    public ArrayList<Integer> getSelectedPositions() {
        if (getQuestionType() != QuestionType.MORE_OPTIONS) {
            throw new IllegalArgumentException();
        }
        ArrayList<Integer> positions = new ArrayList<Integer>();
        if (getOptionsValue() != null) {
            String[] optionList = getOptionList();
            String[] questionValues = getQuestion().getValues();
            // For each stored option, in stored order, adds the index of every equal question
            // value. For example, options "B;A" against question values A, B gives [1, 0]; an
            // option with no match adds nothing.
            for (int i = 0; i < optionList.length; i++) {
                for (int j = 0; j < questionValues.length; j++) {
                    if (optionList[i].equals(questionValues[j])) {
                        positions.add(j);
                    }
                }
            }
        }
        return positions;
    }

    @JSON(include = false)
    public Blob getBlobValue() {
        // read images from db
        BlobFilter blobFilter = new BlobFilter();
        // Selects active blobs of the question result photo type whose parent is this result.
        blobFilter.parentId = getId();
        blobFilter.typeId = CatalogContainer.BlobTypes.QUESTION_RESULT_PHOTO_TYPE;
        blobFilter.state = EntityState.Active;

        List<Blob> blobs = getDao(Blob.class).getByFilter(blobFilter);
        if (blobs.size() > 0) {
            // Only the first matching blob is returned, loaded again by its id through the
            // application's DAO.
            return SfaApp.getInstance().getDao(Blob.class).load(blobs.get(0).getId());
        }
        return null;
    }

    public boolean hasBlobValue() {
        return getBlobValue() != null;
    }

    public void setBlobValue(UUID val) {
        // Stores the id as a string in the text column, or an empty string for null; going through
        // setStringValue flags the change for upload.
        setStringValue((val == null) ? "" : val.toString());
    }

    /**
     * @return list of question result photos or
     * empty list if question result hasn't any photo
     */
    @JSON(include = false)
    public List<Blob> getPhotos() {
        BlobFilter filter = new BlobFilter();
        filter.parentId = getId();
        filter.typeId = CatalogContainer.BlobTypes.QUESTION_RESULT_PHOTO_TYPE;
        filter.state = EntityState.Active;

        return getDao(Blob.class).getByFilter(filter);
    }

    /**
     * @return list of IDs of photos attached to question result photos or
     * empty list if question result hasn't any photo
     */
    @JSON(include = false)
    public List<UUID> getPhotoIds() {
        BlobFilter filter = new BlobFilter();
        filter.parentId = getId();
        filter.typeId = CatalogContainer.BlobTypes.QUESTION_RESULT_PHOTO_TYPE;
        filter.state = EntityState.Active;
        // Sorted by creation date, so the ids come back oldest first; getPhotos sets no sorting.
        filter.sorting = new SortingClause("date_created");

        List<Blob> blobList = getDao(Blob.class).getByFilter(filter);
        return EntityCollection.toIdList(blobList);
    }

    /**
     * @return true if question result has attached at least
     * one photo or false otherwise
     */
    @JSON(include = false)
    public boolean hasPhoto() {
        // Each call runs a new query, so getPhoto queries twice when a photo exists.
        return getPhotos().size() > 0;
    }

    /**
     * @return first photo attached to question result
     * or null if question result hasn't any photo
     */
    @JSON(include = false)
    public Blob getPhoto() {
        return hasPhoto() ? getPhotos().get(0) : null;
    }

    /**
     * @return count of photos attached to question result
     * or 0 if question result hasn't any photo
     */
    @JSON(include = false)
    public int getPhotoCount() {
        return getPhotos().size();
    }

    @JSON(include = false)
    public int getLevel() {
        // Not a database column, so a reloaded result starts at 0 until a caller sets it.
        return _level;
    }

    public void setLevel(int level) {
        _level = level;
    }

    /**
     * Clears the answer of this question result.
     */
    public void resetValue() {
        // Goes through the setters, so clearing an answer that was already filled flags the result
        // for upload. The date value is cleared as well.
        setDecimalValue(null);
        setDatetimeValue(null);
        setStringValue("");
        setOptionsValue("");
        setBlobValue(null);
    }

    /**
     * Sets answer to given object with question result.
     *
     * @param object to update question result
     */
    public void setValue(Object object) {
        // The question type enum constant writes the value; the cast needs this object to be a
        // QuestionResult.
        getQuestionType().setValueTo((QuestionResult) this, object);
    }

    //endregion

    //region Helper methods

    /**
     * @return true if given question result belongs to the parent question of
     * the current question result and matches it.
     */
    @JSON(include = false)
    public boolean isMathToParent(QuestionResult parent) {
        // No parent question means nothing can match. Otherwise the given result must belong to
        // the parent question, and the parent result's type decides whether its answer matches
        // this question's condition.
        if (this.getQuestion().getParentQuestion() == null) {
            return false;
        } else if (this.getQuestion().getParentQuestion().equals(parent.getQuestion())) {
            return parent.getQuestionType().isMatch(this.getQuestion(), parent);
        }
        return false;
    }

    //endregion

    //region Json support

    @Override
    public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {
        // Required keys read with getString throw JSONException when absent; the decimal and date
        // readers are called with the flag set to true.
        setId(UUID.fromString(obj.getString("Id")));

        UUID questionUid = UUID.fromString(obj.getString("QuestionId"));
        UUID activityQuestionnaireUid = UUID.fromString(obj.getString("ActivityQuestionnaireId"));
        String optionsValue = obj.getString("OptionsValue");
        SfaDecimal decimalValue = JsonUtility.GetSfaDecimal(obj, "DecimalValue",true);
        String stringValue = obj.getString("StringValue");
        QuestionType questionType = JsonUtility.GetEnum(obj, "QuestionType", false, QuestionType.class);
        String comment = obj.getString("Comment");
        EntityState state = JsonUtility.GetEnum(obj, "State", false, EntityState.class);
        SfaDate datetimeValue = JsonUtility.GetSfaDate(obj, "DatetimeValue", true);

        // Assigns through updateProperties, which skips requestUpload, so data read from JSON does
        // not flag the row for upload.
        updateProperties(questionUid, activityQuestionnaireUid, optionsValue,
                decimalValue, stringValue,
                questionType, comment, state, datetimeValue);
    }

    public void updateProperties(UUID questionUid, UUID activityQuestionnaireUid,
                                 String optionsValue, SfaDecimal decimalValue, String stringValue,
                                 QuestionType questionType, String comment, EntityState state,
                                 SfaDate datetimeValue) {
        // update relations
        this.questionUid = questionUid;
        this.activityQuestionnaireUid = activityQuestionnaireUid;

        // update data
        this.optionsValue = optionsValue;
        this.decimalValue = decimalValue;
        this.stringValue = stringValue;
        this.questionType = questionType;
        this.comment = comment;
        this.state = state;
        // The options value may have changed, so the cached split is dropped.
        this.optionsArray = null;
        this.datetimeValue = datetimeValue;
    }

    /**
     * Sets the status of this question result to discarded.
     *
     * @return question result object with updated state
     */
    public QuestionResult deactivateThis() {
        // Uses the setter, so the change is flagged for upload, although canUpload refuses
        // Discarded results.
        setState(EntityState.Discarded);
        return (QuestionResult) this;
    }

    @Override
    public void finishUpload() {
        // After an upload the changed flag is cleared so the row is not sent again until it is
        // edited.
        setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException {
        ActivityQuestionnaire actQust = getActivityQuestionnaire();
        //CHECK IF EXISTS ACTIVITYQUESTIONNAIRE?
        if (actQust == null) {
            // A result whose activity questionnaire is missing is logged and held back instead of
            // being uploaded.
            LogMessage.logWarning("Synchronization", "QuestionResult " + getId().toString() + " refers ActivityQuestionnaire " + getActivityQuestionnaireUid().toString() + " but ActivityQuestionnaire was not found in the database.");
            return false;
        }
        //WE CAN NOT UPLOAD DELETED QUESTION RESULTS && ACTIVITYQUESTIONNAIRE MUST BE ABLE TO UPLOAD && WE CAN NOT UPLOAD UNANSWERED QUESTION RESULTS
        if (EntityState.Discarded.equals(getState()) || !isAnswered() || !getActivityQuestionnaire().canUpload()) {
            return false;
        }
        return true;
    }

    //endregion

}
