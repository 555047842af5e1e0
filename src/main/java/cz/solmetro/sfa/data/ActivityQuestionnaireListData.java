/*
 * Builds a raw SQLite query listing the questionnaires that apply to a customer on a date,
 * optionally narrowed to one activity, and maps each result row into an immutable
 * ActivityQuestionnaireListData. Both getData overloads go through getDataInternal, which has
 * createSelect assemble the SQL text and then reads the cursor by the aliases held in the
 * FIELD_NAME constants. getUnfinishedCount reuses createSelect in count mode, wrapping the grouped
 * select in an outer COUNT(*) that keeps only mandatory, uncompleted questionnaires that still
 * need a check. isRequireCheck applies the same recurrence rule in Java to one loaded row.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.util.Log;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.filters.QuestionnaireFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityQuestionnaireListData
{
    private static final String DEBUG_TAG = "ActivityQuestionListDat";

    /**
     * Each of these must match an AS alias produced by createSelect, because getDataInternal looks
     * columns up by these names and getColumnIndex returns -1 for a name the query did not select.
     */
    private static final String FIELD_NAME_QUESTIONNAIRE_ID = "QuestionnaireId";
    private static final String FIELD_NAME_QUESTIONNAIRE_NAME = "QuestionnaireName";
    private static final String FIELD_NAME_QUESTIONNAIRE_CODE = "QuestionnaireCode";
    private static final String FIELD_NAME_IS_MANDATORY = "IsMandatory";
    private static final String FIELD_NAME_QUESTION_TOTAL_COUNT = "QuestionTotalCount";
    private static final String FIELD_NAME_QUESTION_ANSWERED_COUNT = "QuestionAnsweredCount";
    private static final String FIELD_NAME_COMPLETION_STATE = "CompletionState";
    private static final String FIELD_NAME_BLOB_FILE_NAME = "BlobFileName";
    private static final String FIELD_NAME_LAST_COMPLETION_DATE = "LastCompletionDate";
    private static final String FIELD_NAME_BLOB_ID = "BlobId";
    private static final String FIELD_NAME_PLANNED_DATE_TIME = "PlannedDateTime";
    private static final String FIELD_NAME_RECURRENCE_MODE = "RecurrenceMode";

    public final UUID questionnaireId;
    public final String questionnaireName;
    public final String questionnaireCode;
    public final boolean isMandatory;
    public final int questionTotalCount;
    public final int questionAnsweredCount;
    public final Date lastCompletedDate;
    /**
     * True exactly when the LastCompletionDate column was non-null, meaning a scheduling trace run
     * exists for this questionnaire.
     */
    public final boolean wasCompletedPast;
    public final ActivityQuestionnaireCompletionState completionState;
    public final String blobFileName;
    public final UUID blobId;
    /**
     * Latest scheduling plan item strictly before the activity's realization begin, or before the
     * current time when there is no activity; isRequireCheck compares it with lastCompletedDate.
     */
    public final Date plannedDate;
    public final RecurrenceMode recurrenceMode;

    public ActivityQuestionnaireListData(UUID questionnaireId, String questionnaireName, String questionnaireCode,
                                         boolean isMandatory, int questionTotalCount, int questionAnsweredCount,
                                         Date lastCompletedDate, boolean wasCompletedPast,
                                         ActivityQuestionnaireCompletionState completionState, String blobFileName,
                                         UUID blobId, Date plannedDate, RecurrenceMode recurrenceMode)
    {
        this.questionnaireId = questionnaireId;
        this.questionnaireName = questionnaireName;
        this.questionnaireCode = questionnaireCode;
        this.isMandatory = isMandatory;
        this.questionTotalCount = questionTotalCount;
        this.questionAnsweredCount = questionAnsweredCount;
        this.lastCompletedDate = lastCompletedDate;
        this.wasCompletedPast = wasCompletedPast;
        this.completionState = completionState;
        this.blobFileName = blobFileName;
        this.blobId = blobId;
        this.plannedDate = plannedDate;
        this.recurrenceMode = recurrenceMode;
    }

    /**
     * Customer and date are taken from the activity, and passing the activity adds the
     * per-activity joins that produce the answered count and completion state.
     */
    public static List<ActivityQuestionnaireListData> getData(ActivitySfa activitySfa,
                                                              List<QuestionnaireType> questionnaireTypes,
                                                              boolean filterVisibleIfCheckDone, String questionnaireCode)
    {
        return getDataInternal(activitySfa.getCustomer(), activitySfa.getRealizationDate(), activitySfa,
                               questionnaireTypes, filterVisibleIfCheckDone, questionnaireCode);
    }

    /**
     * Without an activity the query has no activity questionnaire or question result joins, so the
     * QuestionAnsweredCount and CompletionState aliases are not selected, and the plan-item cutoff
     * uses the current time.
     */
    public static List<ActivityQuestionnaireListData> getData(Customer customer, SfaDate activityDate,
                                                              List<QuestionnaireType> questionnaireTypes,
                                                              boolean filterVisibleIfCheckDone, String questionnaireCode)
    {
        return getDataInternal(customer, activityDate, null, questionnaireTypes, filterVisibleIfCheckDone,
                               questionnaireCode);
    }

    private static List<ActivityQuestionnaireListData> getDataInternal(Customer customer, SfaDate activityDate,
                                                                       ActivitySfa activitySfa,
                                                                       List<QuestionnaireType> questionnaireTypes,
                                                                       boolean filterVisibleIfCheckDone,
                                                                       String questionnaireCode)
    {
        // Count mode is off, so createSelect returns one row per questionnaire, ordered by name.
        String query = createSelect(customer, activityDate, activitySfa, false, filterVisibleIfCheckDone,
                                    questionnaireTypes, questionnaireCode);

        if(SfaPreferences.debugMode) Log.d(DEBUG_TAG, query);

        List<ActivityQuestionnaireListData> result = new ArrayList<ActivityQuestionnaireListData>();
        // No bind arguments are passed because createSelect inlines every value into the SQL text.
        Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(query, new String[]{});
        try {

        // Indexes are resolved once before the loop rather than once per row.
        int questionnaireIdIndex = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_ID);
        int questionnaireNameIndex = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_NAME);
        int questionnaireCodeIndex = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_CODE);
        int isMandatoryIndex = cursor.getColumnIndex(FIELD_NAME_IS_MANDATORY);
        int questionTotalCountIndex = cursor.getColumnIndex(FIELD_NAME_QUESTION_TOTAL_COUNT);
        int questionAnsweredCountIndex = cursor.getColumnIndex(FIELD_NAME_QUESTION_ANSWERED_COUNT);
        int completionStateIndex = cursor.getColumnIndex(FIELD_NAME_COMPLETION_STATE);
        int blobFileNameIndex = cursor.getColumnIndex(FIELD_NAME_BLOB_FILE_NAME);
        int lastCompletionDateIndex = cursor.getColumnIndex(FIELD_NAME_LAST_COMPLETION_DATE);
        int blobIdIndex = cursor.getColumnIndex(FIELD_NAME_BLOB_ID);
        int plannedDateIndex = cursor.getColumnIndex(FIELD_NAME_PLANNED_DATE_TIME);
        int recurrenceModeIndex = cursor.getColumnIndex(FIELD_NAME_RECURRENCE_MODE);

        // On an empty cursor moveToFirst fails and isAfterLast is already true, so no rows yields
        // an empty list rather than an error.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            // Null columns are defaulted: the counts become 0, and dates, enums and blob fields
            // become null. wasCompletedPast is derived from the same null check on
            // LastCompletionDate.
            result.add(new ActivityQuestionnaireListData(
                UUID.fromString(cursor.getString(questionnaireIdIndex)),
                cursor.getString(questionnaireNameIndex),
                cursor.getString(questionnaireCodeIndex),
                cursor.getInt(isMandatoryIndex)==1,
                cursor.isNull(questionTotalCountIndex)?0:cursor.getInt(questionTotalCountIndex),
                cursor.isNull(questionAnsweredCountIndex)?0:cursor.getInt(questionAnsweredCountIndex),
                cursor.isNull(lastCompletionDateIndex)?null:
                        DatabaseUtils.convertDate(cursor.getString(lastCompletionDateIndex)),
                !cursor.isNull(lastCompletionDateIndex),
                cursor.isNull(completionStateIndex)?null:EnumUtils.valueToEnum(
                    ActivityQuestionnaireCompletionState.class, cursor.getString(completionStateIndex)),
                cursor.isNull(blobFileNameIndex)?null:cursor.getString(blobFileNameIndex),
                cursor.isNull(blobIdIndex)?null:UUID.fromString(cursor.getString(blobIdIndex)),
                cursor.isNull(plannedDateIndex)?null:
                DatabaseUtils.convertDate(cursor.getString(plannedDateIndex)),
                cursor.isNull(recurrenceModeIndex)?null:
                        EnumUtils.valueToEnum(RecurrenceMode.class, cursor.getString(recurrenceModeIndex))));
            cursor.moveToNext();
        }
        } finally {
            // Closing in finally releases the cursor even if a UUID, date or enum conversion
            // throws mid-loop.
            cursor.close();
        }
        return result;
    }

    /**
     * Forces the check filter on and wraps the query in count mode. Example: three mandatory rows,
     * one COMPLETED, one in recurrence mode 'O' with a trace date, and one in mode 'E' gives a
     * count of 1.
     */
    public static int getUnfinishedCount(ActivitySfa activitySfa, List<QuestionnaireType> questionnaireTypes,
                                         String questionnaireCode)
    {
        String query = createSelect(activitySfa.getCustomer(), activitySfa.getRealizationDate(), activitySfa,
                                    true, true, questionnaireTypes, questionnaireCode);

        if(SfaPreferences.debugMode) Log.d(DEBUG_TAG, query.toString());

        Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(query, new String[]{});
        try {
            cursor.moveToFirst();
            // COUNT(*) always returns exactly one row, so column 0 is present even when nothing
            // matches.
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the SQL with every value inlined as a literal. Customer, activityDate and
     * questionnaireTypes must be non-null. A null activitySfa switches to the customer-only form,
     * which has no activity joins and uses the current time as the plan cutoff.
     */
    private static String createSelect(Customer customer, SfaDate activityDate, ActivitySfa activitySfa,
                                       boolean isCountOnly, boolean isCheckFilter,
                                       List<QuestionnaireType> questionnaireTypes, String questionnaireCode)
    {
        // get interesting questionnaires
        QuestionnaireFilter questionnaireFilter = new QuestionnaireFilter();
        // Only questionnaires that the DAO reports as in scope for this customer become
        // candidates; their ids feed the IN list below.
        questionnaireFilter.customerIdInScope = customer.getId();
        List<Questionnaire> questionnaireList = SfaApp.getInstance().getDao(Questionnaire.class)
                                                                     .getByFilter(questionnaireFilter);

        StringBuilder questionnaireIds = new StringBuilder();
        for(Questionnaire questionnaire : questionnaireList)
        {
            if(questionnaire != null)
            {
                // Produces a comma-separated list of quoted ids for the IN clause, for example
                // 'a','b'.
                TextUtils.addWithSeparator(questionnaireIds,
                        "\'" + questionnaire.getId().toString() + "\'", ",");
            }
        }

        // get interesting questionnaire types
        StringBuilder interestingTypes = new StringBuilder();
        for(QuestionnaireType type : questionnaireTypes)
        {
            // The requested type values are quoted and comma-joined in the same way as the ids.
            TextUtils.addWithSeparator(interestingTypes, "\'" + type.getValue() + "\'", ",");
        }

        // blob type for questionnaire
        BlobType blobType = SfaApp.getInstance().getDao(BlobType.class).load(
                CatalogContainer.BlobTypes.QUESTIONNAIRE_TYPE);

        StringBuilder query = new StringBuilder();
        // In count mode the whole grouped select becomes a subquery aliased X, which is closed
        // after GROUP BY.
        if(isCountOnly)
        {
            query.append("SELECT COUNT(*) FROM ( ");
        }
        query.append("SELECT ");
        query.append("  Q.id AS QuestionnaireId, ");
        query.append("  Q.name AS QuestionnaireName, ");
        query.append("  Q.code AS QuestionnaireCode, ");
        query.append("  Q.mandatory AS IsMandatory, ");
        if (activitySfa != null) {
            // Before an activity questionnaire row exists, the total counts active top-level
            // questions (those without a parent); once it exists, it counts question results in
            // Active state. A question counts as answered if it has a non-empty string or options
            // value, or any decimal value.
            query.append("  CASE WHEN AQ.id IS NULL " +
                    "      THEN SUM(CASE WHEN QU.parent_question_uid IS NULL THEN 1 ELSE 0 END) ");
            query.append("      ELSE SUM(CASE WHEN QR.state = '" + EntityState.Active.getValue() + "' THEN 1 ELSE 0 END) ");
            query.append("    END AS QuestionTotalCount," +
                    "  SUM(CASE WHEN string_value <> '' " +
                    "OR QR.options_value <> '' " +
                    "OR QR.decimal_value IS NOT NULL THEN 1 ELSE 0 END) AS QuestionAnsweredCount, " +
                    "  AQ.completion_state AS CompletionState, ");
        } else {
            // Without an activity there are no results to count, so the total is always the number
            // of active top-level questions.
            query.append("  SUM(CASE WHEN QU.parent_question_uid IS NULL THEN 1 ELSE 0 END) AS QuestionTotalCount, ");
        }
        query.append("  B.unique_name AS BlobFileName, ");
        query.append("  B.id AS BlobId, ");
        // Most recent scheduling trace run for this questionnaire and customer, further narrowed
        // by the activity's related entity when an activity is given, and by its area when it has
        // one.
        query.append("  ( ");
        query.append("    SELECT STST.last_run_date_time ");
        query.append("    FROM tblSchedulingTriggerSfaTrace STST ");
        query.append("    WHERE STST.parent_id = Q.id ");
        if (activitySfa != null && activitySfa.getAreaId() != null) {
            query.append("      AND STST.org_unit_id = '" + activitySfa.getAreaId() + "' ");
        }
        query.append("      AND STST.customer_id = '" + customer.getId() + "' ");
        if (activitySfa != null) {
            query.append(
                    "      AND CASE WHEN [AQ].related_entity_id IS NULL " +
                            "      \tTHEN [STST]. related_entity_id IS NULL " +
                            "      \tELSE [STST]. related_entity_id = [AQ].related_entity_id " +
                            "      END ");
        }
        query.append("  ) AS LastCompletionDate,");

        // STP is the per-questionnaire derived table of latest planned dates joined further down.
        query.append("  STP.planned_date_time AS PlannedDateTime,");
        query.append("  Q.recurrence_mode AS RecurrenceMode ");

        query.append("FROM tblQuestionnaire Q ");
        if(activitySfa != null)
        {
            // A LEFT join keeps questionnaires not yet started in this activity, with their AQ
            // columns null.
            query.append("  LEFT JOIN tblActivityQuestionnaire AQ " +
                    "ON AQ.questionnaire_uid = Q.id AND AQ.activity_uid = '" + activitySfa.getId() + "' ");
        }
        // Matches only the newest blob of the questionnaire blob type for each questionnaire by
        // comparing against MAX(date_created).
        query.append("  LEFT JOIN tblBlob B " +
                "ON B.parent_id = Q.id AND B.type_id = '" + blobType.getId() + "' " +
                "AND B.date_created = (" +
                "SELECT MAX(date_created) " +
                "FROM tblBlob BX " +
                "WHERE BX.parent_id = Q.id " +
                "AND BX.type_id = '" + blobType.getId() + "'" +
                " )");
        // Joining active questions yields one row per question, which is why the counts use SUM
        // and the query groups by questionnaire.
        query.append("  LEFT JOIN tblQuestion QU " +
                "ON QU.questionnaire_uid = Q.id AND QU.state = '" + EntityState.Active.getValue() + "' ");
        if(activitySfa != null)
        {
            // Each question is paired with its result within this activity questionnaire, so
            // unanswered questions keep null QR columns.
            query.append("  LEFT JOIN tblQuestionResult QR " +
                    "ON QR.activity_questionnaire_uid = AQ.id AND QR.question_uid = QU.id ");
        }
        // Picks the latest plan item strictly before the activity's realization begin, or before
        // now. The cutoff is formatted with six fractional digits and compared as text with
        // planned_date_time.
        query.append(" LEFT JOIN (SELECT MAX(planned_date_time) planned_date_time, parent_id " +
                "FROM tblSchedulingTriggerPlanItem " +
                "WHERE planned_date_time < '" +
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).
                        format(activitySfa != null ? activitySfa.getRealizationBegin() : new Date()) + "' " +
                "  GROUP BY parent_id) STP ON STP.parent_id = Q.id ");

        query.append("WHERE Q.id IN ( " + questionnaireIds.toString() + ") ");
        query.append("  AND Q.type IN ( " + interestingTypes.toString() + ") ");
        // The validity window is inclusive on both ends, and a null valid_to means the
        // questionnaire has no end.
        query.append("  AND Q.valid_from <= " + activityDate.toLong() + " ");
        query.append("  AND (Q.valid_to >= " + activityDate.toLong() + "  OR Q.valid_to IS NULL)");
        query.append("  AND Q.state = '"+EntityState.Active.getValue()+"' ");
        if(questionnaireCode != null)
        {
            // sqlEscapeString quotes the code and doubles any embedded single quotes.
            query.append("AND Q.code = " + android.database.DatabaseUtils.sqlEscapeString(questionnaireCode) + " ");
        }

        if(activitySfa != null && activitySfa.getAreaId() != null)
        {
            // A questionnaire without an area scope applies everywhere; otherwise the activity's
            // area must be a member of its org-unit set.
            query.append("  AND ( Q.area_scopes_id is null or " +
                    "exists (SELECT [entity_set_id] FROM [tblOrgUnitSetMember] OUSM WHERE OUSM.[entity_set_id] = Q.area_scopes_id AND OUSM.org_unit_id = '"
                    +activitySfa.getAreaId().toString()+"' ))");
        }

        // hide questionnaires whose check is already done, unless they are set to stay visible
        if(isCheckFilter) {
            // Uses the LastCompletionDate select alias, which SQLite accepts in WHERE. Mode 'E' is
            // always shown, 'O' only until its first trace run, and 'R' while it has never run or
            // last ran before the latest planned date. Example: planned at 10:00 and last run at
            // 09:00 means it is shown.
            query.append(
                    "  AND (Q.is_visible_in_activity_if_check_done = 1 " +
                            "OR Q.recurrence_mode = 'E' " +
                            "OR (Q.recurrence_mode = 'O' AND LastCompletionDate IS NULL) " +
                            "OR (Q.recurrence_mode = 'R' AND (LastCompletionDate IS NULL " +
                            "OR LastCompletionDate < STP.planned_date_time ))) ");
        }

        // Collapses the per-question rows into one row per questionnaire so the SUM counts apply
        // to each questionnaire.
        query.append("GROUP BY ");
        query.append("  Q.id, ");
        query.append("  Q.name, ");
        query.append("  Q.mandatory, ");
        if(activitySfa != null)
        {
            query.append("  AQ.completion_state, ");
        }
        query.append("  B.unique_name ");
        if(isCountOnly)
        {
            // The outer filter counts only mandatory, not COMPLETED rows and repeats the
            // recurrence rule against the subquery's columns.
            query.append(
                    "  ) X WHERE X.IsMandatory = 1 AND (X.CompletionState IS NULL OR X.CompletionState <>" +
                            " '" + ActivityQuestionnaireCompletionState.COMPLETED.getValue() + "') " +
                            "AND (X.RecurrenceMode = 'E' " +
                            "OR (X.RecurrenceMode = 'O' AND LastCompletionDate IS NULL) " +
                            "OR (X.RecurrenceMode = 'R' " +
                            "AND (LastCompletionDate IS NULL OR LastCompletionDate < X.PlannedDateTime ))) ");
        }
        else
        {
            // Only the list form is ordered, since the count result is a single row.
            query.append("ORDER BY " + DatabaseUtils.getOrderByString("Q.name", true) + " ");
        }

        return query.toString();
    }

    /**
     * Java form of the recurrence rule; recurrenceMode must be non-null, because switching on null
     * throws. ONE_TIME needs a check until any completion exists. RECURRENCE without a planned
     * date needs none; otherwise it needs one if it was never completed or was completed before
     * the plan, for example planned at 10:00 and completed at 09:00 gives true. Every other mode
     * always needs a check.
     */
    public boolean isRequireCheck()
    {
        switch (this.recurrenceMode)
        {
            case ONE_TIME:
                return this.lastCompletedDate == null;
            case RECURRENCE:
                if (this.plannedDate == null) {
                    return false;
                } else {
                    return this.lastCompletedDate == null || this.lastCompletedDate.compareTo(this.plannedDate) < 0;
                }
            default:
                return true;
        }
    }
}
