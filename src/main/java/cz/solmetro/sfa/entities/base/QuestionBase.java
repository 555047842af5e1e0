package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionType;
import cz.solmetro.sfa.entities.Questionnaire;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for questions
 */
public class QuestionBase extends SfaEntity {

    private static final long serialVersionUID = -2164829530229688058L;

    //region Constants

    public static final String TABLE_NAME = "tblQuestion";

    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_QUESTIONNAIRE_UID = "questionnaire_uid";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_TYPE = "type";
    public static final String FIELD_NAME_POSITION = "position";
    public static final String FIELD_NAME_QUESTION_TEXT = "question_text";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_IS_SYSTEM = "is_system";
    public static final String FIELD_NAME_IS_REQUIRED = "is_required";
    public static final String FIELD_NAME_OPTIONS = "options";
    public static final String FIELD_NAME_MIN_VALUE = "min_value";
    public static final String FIELD_NAME_MAX_VALUE = "max_value";
    public static final String FIELD_NAME_PARENT_QUESTION_UID = "parent_question_uid";
    public static final String FIELD_NAME_PARENT_QUESTION_ANSWER_NUMERIC_MAX = "parent_question_answer_numeric_max";
    public static final String FIELD_NAME_PARENT_QUESTION_ANSWER_NUMERIC_MIN = "parent_question_answer_numeric_min";
    public static final String FIELD_NAME_PARENT_QUESTION_ANSWER_TEXT = "parent_question_answer_text";
    public static final String FIELD_NAME_CAN_ATTACH_PHOTO = "can_attach_photo";
    public static final String FIELD_NAME_PHOTO_MAX_RESOLUTION = "photo_max_resolution";
    public static final String FIELD_NAME_IMAGE_QUALITY = "image_quality";

    //endregion

    //region Properties

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
    private String _code;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE, persisterClass = SfaEnumType.class)
    private QuestionType _type;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
    private int _position;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_QUESTION_TEXT)
    private String _questionText;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String _description;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_SYSTEM)
    private boolean _isSystem;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_REQUIRED)
    private boolean _isRequired;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_OPTIONS)
    private String _options;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_QUESTIONNAIRE_UID)
    private UUID _questionnaireUid;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_MIN_VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _minValue;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_MAX_VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal _maxValue;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_QUESTION_UID)
    private UUID _parentQuestionUid;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_QUESTION_ANSWER_NUMERIC_MAX, persisterClass = SfaDecimalType.class)
    private SfaDecimal _parentQuestionAnswerNumericMax;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PARENT_QUESTION_ANSWER_NUMERIC_MIN, persisterClass = SfaDecimalType.class)
    private SfaDecimal _parentQuestionAnswerNumericMin;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PARENT_QUESTION_ANSWER_TEXT)
    private String _parentQuestionAnswerText;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CAN_ATTACH_PHOTO)
    private boolean _canAttachPhoto;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PHOTO_MAX_RESOLUTION)
    private Integer _photoMaxResolution;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_IMAGE_QUALITY)
    private Integer _imageQuality;

    private String[] _valuesArray = null;
    private UUID _photoId;

    //endregion

    //region Getters

    /**
     * @return short unique code of the Question
     */
    public String getCode() {
        return _code;
    }

    /**
     * @return record state
     */
    public EntityState getState() {
        return _state;
    }

    /**
     * @return question type
     */
    public QuestionType getType() {
        return _type;
    }

    /**
     * @return postion of the question (in sequence of questions in Questionnaire)
     */
    public int getPosition() {
        return _position;
    }

    /**
     * @return text of the question
     */
    public String getQuestionText() {
        return _questionText;
    }

    /**
     * @return detailed description about the question
     */
    public String getDescription() {
        return _description;
    }

    /**
     * @return true if question is system question and false otherwise
     */
    public boolean isSystem() {
        return _isSystem;
    }

    /**
     * @return true if question requires an answer and false otherwise
     */
    public boolean isRequired() {
        return _isRequired;
    }

    /**
     * @return string representation of the options the user can choose from when answering the question
     */
    public String getOptions() {
        return _options;
    }

    /**
     * @return min value user can enter when answering the question
     */
    public SfaDecimal getMinValue() {
        return _minValue;
    }

    /**
     * @return max value user can enter when answering the question
     */
    public SfaDecimal getMaxValue() {
        return _maxValue;
    }

    /**
     * @return the id of the Questionnaire question belongs to
     */
    public UUID getQuestionnaireUid() {
        return _questionnaireUid;
    }

    /**
     * @return the Questionnaire question belongs to
     */
    public Questionnaire getQuestionnaire() {
        return getDao(Questionnaire.class).load(_questionnaireUid);
    }

    /**
     * @return id of the parent question (question which needs to have certain answer
     * before the current question is enabled) or null if current question has no
     * parent question
     */
    public UUID getParentQuestionUid() {
        return _parentQuestionUid;
    }

    /**
     * @return parent question (question which needs to have certain answer
     * before the current question is enabled) or null if current question has no
     * parent question
     */
    public Question getParentQuestion() {
        return getDao(Question.class).load(_parentQuestionUid);
    }

    /**
     * @return text array of allowed values parsed from the options
     */
    public String[] getValues() {
        // The split result is cached on first call and never cleared, so later changes to the
        // options string through updateProperties are not reflected here. A null options string
        // yields an empty array rather than null.
        if (_valuesArray == null) {
            if (_options == null) {
                _valuesArray = new String[]{};
            } else {
                // Options are stored as one string with values separated by semicolons, for
                // example "Red;Green;Blue" gives three values in that order. The position of each
                // value is what QuestionResult.getSelectedPosition returns.
                String delimeter = ";";
                _valuesArray = TextUtils.split(_options, delimeter, false);
            }
        }
        return _valuesArray;
    }

    /**
     * @return photo or null if question has no photo
     */
    public Blob getPhoto() {
        // Only the photo id is cached, not the blob itself, so each call still loads the blob by
        // id. The lookup by filter runs again on every call while no photo has been found.
        if (_photoId == null) {
            BlobType blobType = getDao(BlobType.class).load(CatalogContainer.BlobTypes.QUESTION_PHOTO_TYPE);
            BlobFilter filter = new BlobFilter();
            filter.parentId = getId();
            // This needs the catalog photo type to exist in the database, because its id is read
            // from the loaded object without a null check.
            filter.typeId = blobType.getId();
            filter.state = EntityState.Active;

            List<Blob> blobs = getDao(Blob.class).getByFilter(filter);
            // When several active photos exist, the first one returned by the filter is used.
            if (blobs.size() > 0) {
                _photoId = blobs.get(0).getId();
            }
        }
        // With no photo found, the id stays null and the result depends on what load does with a
        // null id.
        return SfaApp.getInstance().getDao(Blob.class).load(_photoId);
    }

    /**
     * @return true if question has photo and false otherwise
     */
    public boolean hasPhoto() {
        // Each call goes through getPhoto, which can query the database.
        return getPhoto() != null;
    }

    /**
     * @return text (required value of the parent question answer) for which the
     * current question becomes enabled
     */
    public String getParentQuestionAnswerText() {
        return _parentQuestionAnswerText;
    }

    /**
     * @return max (required value of the parent question answer) for which the
     * current question becomes enabled
     */
    public SfaDecimal getParentQuestionAnswerNumericMax() {
        return _parentQuestionAnswerNumericMax;
    }

    /**
     * @return min (required value of the parent question answer) for which the
     * current question becomes enabled
     */
    public SfaDecimal getParentQuestionAnswerNumericMin() {
        return _parentQuestionAnswerNumericMin;
    }

    /**
     * Compares parent question type with given question result type and parent
     * question required value with given question result value and if they are
     * equal current question needs to be answered.
     *
     * @param questionResultList list of question results within which the
     *                           parent question result can be found
     * @return true if answer to this question is required according
     * to given list of question results and false otherwise.
     */
    public boolean isRequiredWithParentCheck(List<QuestionResult> questionResultList) {
        //process parent...
        if (!_isRequired || getParentQuestion() == null) {
            return _isRequired;
        }

        for (QuestionResult parentQuestionResult : questionResultList) {
            Question parentQuestion = getParentQuestion();
            // Only the result for the parent question counts. The parent's own type decides
            // whether that result matches this question's required answer or range. The cast
            // relies on every instance being a Question.
            if (parentQuestionResult.getQuestion().equals(parentQuestion) && parentQuestion.getType().isMatch((Question) this, parentQuestionResult)) {
                return true;
            }
        }
        // Returns false when the parent has no result in the list, or when its result does not
        // match.
        return false;
    }

    /**
     * @return information about if photo should be taken while answering the question
     */
    public boolean getCanAttachPhoto() {
        return _canAttachPhoto;
    }

    /**
     * @return maximal resolution for the taken photo
     */
    public Integer getPhotoMaxResolution() {
        return _photoMaxResolution;
    }

    /**
     * @return image quality for the question photo
     */
    public Integer getImageQuality() {
        return _imageQuality;
    }

    //endregion

    //region Json support

    @Override
    public void updateFromJson(JSONObject obj) throws JSONException, SQLException, SfaException {
        // The id, type, state and questionnaire id must be present in the JSON. Missing or badly
        // formed values throw before any field has been changed.
        setId(UUID.fromString(obj.getString("Id")));

        // The code is set directly here, because updateProperties has no parameter for it.
        _code = JsonUtility.GetString(obj, "Code");
        QuestionType type = JsonUtility.GetEnum(obj, "Type", false, QuestionType.class);
        int position = obj.getInt("Position");
        String questionText = obj.getString("QuestionText");
        String description = obj.getString("Description");
        boolean isSystem = obj.getBoolean("IsSystem");
        boolean isRequired = obj.getBoolean("IsRequired");
        String options = obj.getString("Options");
        SfaDecimal minValue = JsonUtility.GetSfaDecimal(obj, "MinValue", true);
        SfaDecimal maxValue = JsonUtility.GetSfaDecimal(obj, "MaxValue", true);
        UUID questionnaireUid = UUID.fromString(obj.getString("QuestionnaireId"));
        UUID parentQuestionUid = null;
        // A JSON null parent id is read as "no parent question", so the question is always shown.
        if (!obj.isNull("ParentQuestionId")) {
            parentQuestionUid = UUID.fromString(obj.getString("ParentQuestionId"));
        }
        SfaDecimal parentQuestionAnswerNumericMax = JsonUtility.GetSfaDecimal(obj, "ParentQuestionAnswerNumericMax", true);
        SfaDecimal parentQuestionAnswerNumericMin = JsonUtility.GetSfaDecimal(obj, "ParentQuestionAnswerNumericMin", true);
        String parentQuestionAnswerText = obj.getString("ParentQuestionAnswerText");
        EntityState states = JsonUtility.GetEnum(obj, "State", false, EntityState.class);

        // Photo settings are read through JsonUtility, so payloads that lack them can still be
        // processed. The two integer limits may be null.
        boolean canAttachPhoto = JsonUtility.GetBoolean(obj, "CanAttachPhoto", false);
        Integer photoMaxResolution = JsonUtility.GetInteger(obj, "PhotoMaxResolution", true);
        Integer imageQuality = JsonUtility.GetInteger(obj, "ImageQuality", true);

        updateProperties(type, position, questionText, description, isSystem, isRequired, options,
                minValue, maxValue, questionnaireUid, parentQuestionUid, parentQuestionAnswerNumericMax, parentQuestionAnswerNumericMin,
                parentQuestionAnswerText, states, canAttachPhoto, photoMaxResolution, imageQuality);
    }

    /**
     * This assigns every persisted field except the code. The cached values array is left
     * untouched, so getValues keeps its earlier result after the options change.
     */
    public void updateProperties(QuestionType type, int position, String questionText, String description, boolean isSystem, boolean isRequired,
                                 String options, SfaDecimal minValue, SfaDecimal maxValue, UUID questionnaireUid, UUID parentQuestionUid,
                                 SfaDecimal parentQuestionAnswerNumericMax, SfaDecimal parentQuestionAnswerNumericMin, String parentQuestionAnswerText,
                                 EntityState states, boolean canAttachPhoto, Integer photoMaxResolution, Integer imageQuality) {
        _type = type;
        _position = position;
        _questionText = questionText;
        _description = description;
        _isSystem = isSystem;
        _isRequired = isRequired;
        _options = options;
        _minValue = minValue;
        _maxValue = maxValue;
        _questionnaireUid = questionnaireUid;
        _parentQuestionUid = parentQuestionUid;
        _parentQuestionAnswerNumericMax = parentQuestionAnswerNumericMax;
        _parentQuestionAnswerNumericMin = parentQuestionAnswerNumericMin;
        _parentQuestionAnswerText = parentQuestionAnswerText;
        _state = states;
        _canAttachPhoto = canAttachPhoto;
        _photoMaxResolution = photoMaxResolution;
        _imageQuality = imageQuality;
    }

    //endregion

}
