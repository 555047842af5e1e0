/*
 * Tests questionnaires in a visit under Robolectric with the main looper paused, each test inside
 * StandInSync.complete() and with every opened screen closed after it. Screens are opened through
 * Ui.open, and the tests wait with Ui.waitUntil for list adapters to reach an expected row count
 * before using them. Two helpers reach a visit's questionnaire list, one directly by activity id
 * and one through the realization pager's questionnaire step; the second goes on into the
 * satisfaction survey's questions. The tests answer yes/no and single-choice questions and read
 * the stored QuestionResult back through the DAO. They also check that a child question shown
 * later is ordered after an earlier sibling's children, and check scoping and last-completed data
 * after server-side changes are synced.
 */
package cz.solmetro.sfa.ui.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.sync.SynchronizationMode;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.filters.QuestionnaireFilter;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A questionnaire answered during a visit: the visit's questionnaire list offers the stand-in's
 * market survey, opening it creates the visit's questionnaire record, and a yes/no answer is
 * stored for upload.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuestionnaireTest {

    /**
     * Runs after each test, whatever its outcome, so screens opened by one test do not carry into
     * the next.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    /**
     * The visit used by the tests; satisfactionQuestionsOfTheVisit also starts its realization.
     */
    static final UUID VISIT = UUID.fromString("ac5e027e-5218-5fcf-9b58-0366c68c8953");
    static final UUID SURVEY = UUID.fromString("d0f32bc8-3513-5dea-8192-c1a372ddda72");
    /**
     * Ids of the yes/no question in SURVEY and the single-choice visit-frequency question in
     * SATISFACTION; rows are found by these ids, not by position.
     */
    static final UUID SURVEY_YES_NO = UUID.fromString("a338a717-3f7d-5979-b71b-abf26de236a8");
    static final UUID SATISFACTION = UUID.fromString("567e3f2e-8725-523c-bd49-b2aec330be4e");
    static final UUID VISIT_FREQUENCY = UUID.fromString("757977d4-765c-503e-8b6b-9bb334a9f7ce");
    /**
     * Pager page index of the questionnaire step in RealizationActivity, passed to setCurrentItem.
     */
    static final int QUESTIONNAIRES_STEP = 11;

    @Test
    public void surveyIsOpenedFromTheVisitAndAnswered() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
            // The visit's realization is started for today's day record before its questionnaires
            // are opened.
            visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));

            QuestionnaireListFragment list = questionnairesOf(VISIT.toString());
            ListView rows = list.getListView();
            assertEquals(SURVEY, ((ActivityQuestionnaireListData) rows.getAdapter().getItem(0)).questionnaireId);
            // The click does not open the question list in this test; the started intent is taken
            // from the shadow activity and opened by hand.
            Ui.clickRow(rows, 0);

            Intent opened = shadowOf(list.requireActivity()).getNextStartedActivity();
            assertNotNull(opened);
            // The record id arrives as a serializable UUID extra. Loading it shows that the click
            // already stored the record, tied to the visit.
            UUID activityQuestionnaireId = (UUID) opened.getSerializableExtra(QuestionListActivity.EXTRA_ACTIVITY_QUESTIONNAIRE_ID);
            ActivityQuestionnaire record = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(activityQuestionnaireId);
            assertEquals(VISIT, record.getActivityUid());

            QuestionListActivity questions = Ui.open(QuestionListActivity.class, opened).get();
            Fragment fragment = questions.getSupportFragmentManager().findFragmentById(R.id.pnlList);
            QuestionListActivity.QuestionListFragment questionList = (QuestionListActivity.QuestionListFragment) fragment;
            // The survey is expected to hold exactly two questions.
            Ui.waitUntil(() -> questionList.getListAdapter() != null && questionList.getListAdapter().getCount() == 2);
            ListView questionRows = questionList.getListView();
            // the list ignores taps within a second of the last one, the app's start included
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The row index is looked up by question id, so the test does not rely on question
            // order.
            int yesNo = Ui.rowOf(questionRows, item -> ((QuestionResult) item).getQuestion().getId().equals(SURVEY_YES_NO));
            // the row shows its question (a row that fails to draw shows an error text instead)
            String question = ((QuestionResult) questionRows.getAdapter().getItem(yesNo)).getQuestion().getQuestionText();
            assertTrue(shows(questionRows.getAdapter().getView(yesNo, null, questionRows), question));
            Ui.clickRow(questionRows, yesNo);

            // the yes/no dialog lists "yes" first
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            // The idle runs the answer's posted work before the list is read again.
            Ui.idle();

            // The answered row is found again by question id rather than by reusing the earlier
            // index.
            QuestionResult answer = (QuestionResult) questionRows.getAdapter().getItem(Ui.rowOf(questionRows,
                    item -> ((QuestionResult) item).getQuestion().getId().equals(SURVEY_YES_NO)));
            QuestionResult stored = SfaApp.getInstance().getDao(QuestionResult.class).load(answer.getId());
            assertTrue(stored.isAnswered());
            assertTrue(shows(questionRows.getAdapter().getView(yesNo, null, questionRows), question));
            // needsUpload must report the stored answer as waiting for the next sync.
            assertTrue(stored.needsUpload());
        }
    }

    @Test
    public void visitWithoutAreaShowsWhenTheSurveyWasLastDone() throws Exception {
        try (StandInSync sync = StandInSync.complete()) {
            // last week's visit came without an area; the survey was last done at its customer two weeks ago
            String lastWeeksVisit = "e2d71c6a-4c37-5351-a2dc-29804f9f70ad";
            // A HashMap is used because Map.of rejects null values, and AreaId has to be sent as
            // null.
            Map<String, Object> noArea = new HashMap<>();
            noArea.put("Id", lastWeeksVisit);
            noArea.put("AreaId", null);
            sync.server.store().upsert("Activity", noArea, false);
            // The trace ties SURVEY to the customer, with a LastRunDateTime of now minus 14 days
            // in milliseconds.
            sync.server.store().upsert("SchedulingTriggerSfaTrace", Map.of("Id", "5e1f0c3a-7b2d-4e8f-9a6c-1d3b5f7e9a21",
                    "ParentId", SURVEY.toString(), "ParentType", "Questionnaire", "OrgUnitId", "4339c688-5040-5893-934c-aae9bde7e543",
                    "CustomerId", "7cfa84bf-1938-52bf-923e-5715672d515c",
                    "LastRunDateTime", System.currentTimeMillis() - Duration.ofDays(14).toMillis()), false);
            sync.run(SynchronizationMode.SyncDifferential);

            // The list opened for last week's visit must fill lastCompletedDate on its single row.
            QuestionnaireListFragment list = questionnairesOf(lastWeeksVisit);
            assertNotNull(((ActivityQuestionnaireListData) list.getListAdapter().getItem(0)).lastCompletedDate);
        }
    }

    @Test
    public void singleChoiceIsAnsweredInTheVisitsQuestionnaireStep() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            ListView questionRows = satisfactionQuestionsOfTheVisit();
            // Waits out the tap guard before the first click on the list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            int frequency = Ui.rowOf(questionRows, item -> ((QuestionResult) item).getQuestion().getId().equals(VISIT_FREQUENCY));
            Ui.clickRow(questionRows, frequency);

            // the single-choice dialog draws its options ("Týdně", "Každých 14 dní", "Měsíčně") as rows
            ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Position 2 picks the third option.
            Ui.clickRow(options, 2);

            QuestionResult answer = (QuestionResult) questionRows.getAdapter().getItem(frequency);
            QuestionResult stored = SfaApp.getInstance().getDao(QuestionResult.class).load(answer.getId());
            // The stored selection is the clicked position 2, boxed so that both sides of
            // assertEquals are objects.
            assertEquals(Integer.valueOf(2), stored.getSelectedPosition());
            assertTrue(stored.needsUpload());
        }
    }

    @Test
    public void childShownLaterGoesAfterItsSiblingsOwnChildren() throws Exception {
        try (StandInSync sync = StandInSync.complete()) {
            // "weekly" or "every 14 days" shows FIRST, "every 14 days" shows SECOND; "yes" to FIRST shows ITS_CHILD
            String first = "0c2a6f0e-1b7d-4c1e-9f3a-5d8e2b4c6a01", second = "0c2a6f0e-1b7d-4c1e-9f3a-5d8e2b4c6a02";
            // FIRST and SECOND share VISIT_FREQUENCY as parent, with Position 1 and 2; ITS_CHILD
            // has Position 1 under FIRST.
            sync.server.store().upsert("Question", Map.of("Id", first, "Type", "Y", "Position", 1, "QuestionText", "FIRST",
                    "QuestionnaireId", SATISFACTION.toString(), "ParentQuestionId", VISIT_FREQUENCY.toString(),
                    "ParentQuestionAnswerText", "Týdně;Každých 14 dní", "State", "A"), true);
            sync.server.store().upsert("Question", Map.of("Id", second, "Type", "Y", "Position", 2, "QuestionText", "SECOND",
                    "QuestionnaireId", SATISFACTION.toString(), "ParentQuestionId", VISIT_FREQUENCY.toString(),
                    "ParentQuestionAnswerText", "Každých 14 dní", "State", "A"), true);
            sync.server.store().upsert("Question", Map.of("Id", "0c2a6f0e-1b7d-4c1e-9f3a-5d8e2b4c6a03", "Type", "Y", "Position", 1,
                    "QuestionText", "ITS_CHILD", "QuestionnaireId", SATISFACTION.toString(), "ParentQuestionId", first,
                    "ParentQuestionAnswerText", "ano", "State", "A"), true);
            sync.run(SynchronizationMode.SyncDifferential);
            // The helper still waits for four rows, the same count as without the new questions,
            // since none of them shows until its parent is answered.
            ListView rows = satisfactionQuestionsOfTheVisit();
            int frequency = Ui.rowOf(rows, item -> ((QuestionResult) item).getQuestion().getId().equals(VISIT_FREQUENCY));

            // Each 2-second idle before a tap on the list gets past the guard against taps within
            // a second of the last.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Option 0, weekly, makes FIRST show in the row after the frequency question.
            Ui.clickRow(rows, frequency);
            Ui.clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // FIRST is at frequency + 1; its item 0 answers yes and makes ITS_CHILD show.
            Ui.clickRow(rows, frequency + 1);
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            Ui.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Changing the frequency to option 1, every 14 days, also makes SECOND show, and it
            // must land after FIRST's child.
            Ui.clickRow(rows, frequency);
            Ui.clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);

            StringBuilder shown = new StringBuilder();
            // Reads the three rows after the frequency question, from frequency + 1 to frequency +
            // 3.
            for (int i = frequency + 1; i < frequency + 4; i++) {
                shown.append(((QuestionResult) rows.getAdapter().getItem(i)).getQuestion().getQuestionText()).append(' ');
            }
            assertEquals("FIRST ITS_CHILD SECOND ", shown.toString());
        }
    }

    /** Opens the visit's questionnaire list and waits for its one row. */
    private static QuestionnaireListFragment questionnairesOf(String visit) throws Exception {
        // The visit id is passed as a string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireListActivity.class)
                .putExtra(QuestionnaireListActivity.EXTRA_ACTIVITY_ID, visit);
        QuestionnaireListActivity questionnaires = Ui.open(QuestionnaireListActivity.class, intent).get();
        QuestionnaireListFragment list = (QuestionnaireListFragment) questionnaires.getSupportFragmentManager().findFragmentById(R.id.pnlList);
        // Waits for exactly one row; the callers read row 0.
        Ui.waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        return list;
    }

    /** Opens the visit's questionnaire step, then the satisfaction survey's question list. */
    private static ListView satisfactionQuestionsOfTheVisit() throws Exception {
        ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(VISIT);
        visit.startRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealizationActivity.class).putExtra("id", VISIT);
        RealizationActivity realization = Ui.open(RealizationActivity.class, intent).get();
        ((ViewPager) realization.findViewById(R.id.pager)).setCurrentItem(QUESTIONNAIRES_STEP);
        // The idle lets the pager build the step's fragment before the fragments are searched.
        Ui.idle();
        QuestionnaireListFragment step = null;
        // The last QuestionnaireListFragment in the activity's fragment manager is the one kept.
        for (Fragment fragment : realization.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuestionnaireListFragment) {
                step = (QuestionnaireListFragment) fragment;
            }
        }
        // Copied to a variable assigned once, since the lambda below needs an effectively final
        // one and step is reassigned in the loop.
        QuestionnaireListFragment list = step;
        Ui.waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        assertEquals(SATISFACTION, ((ActivityQuestionnaireListData) list.getListAdapter().getItem(0)).questionnaireId);
        // Clicking the survey queues the question list's intent, which the next line starts.
        Ui.clickRow(list.getListView(), 0);

        QuestionListActivity questions = Ui.open(QuestionListActivity.class, shadowOf(realization).getNextStartedActivity()).get();
        QuestionListActivity.QuestionListFragment questionList =
                (QuestionListActivity.QuestionListFragment) questions.getSupportFragmentManager().findFragmentById(R.id.pnlList);
        // The satisfaction survey is expected to show four questions.
        Ui.waitUntil(() -> questionList.getListAdapter() != null && questionList.getListAdapter().getCount() == 4);
        return questionList.getListView();
    }

    @Test
    public void questionnaireScopedToTheCustomersSecondHierarchyNodeIsOffered() throws Exception {
        try (StandInSync sync = StandInSync.complete()) {
            // the visit's customer sits in two hierarchy nodes; the satisfaction survey is for the second one
            String customer = "7cfa84bf-1938-52bf-923e-5715672d515c";
            String first = "1c4e6a8b-2d3f-5b7c-9e1a-3f5b7d9e1c2a";
            String second = "e9d7c5b3-a1f2-5e4d-8c6b-4a2f1e3d5c7b";
            // Both nodes carry the customer and share the same hierarchy and node type; they
            // differ in code, name, index and path.
            sync.server.store().upsert("CustomerHierarchyNode", Map.of("Id", first, "Code", "C101", "Name", "Sever",
                    "HierarchyIndex", 3, "HierarchyPath", "/3/", "CustomerId", customer,
                    "CustomerHierarchyId", "c02207aa-3c6c-561b-8092-281c9f02b9ef", "NodeTypeId", "8d7ac802-f4c8-45ca-a912-4e9049b37598"), true);
            sync.server.store().upsert("CustomerHierarchyNode", Map.of("Id", second, "Code", "C102", "Name", "Jih",
                    "HierarchyIndex", 4, "HierarchyPath", "/4/", "CustomerId", customer,
                    "CustomerHierarchyId", "c02207aa-3c6c-561b-8092-281c9f02b9ef", "NodeTypeId", "8d7ac802-f4c8-45ca-a912-4e9049b37598"), true);
            // The scope is not global and points at the second node only.
            sync.server.store().upsert("CustomerScopeDefinition", Map.of("Id", "b4a5a4ae-0704-5891-8f78-6a21b1a4f445",
                    "IsGlobal", false, "HierarchyNodeId", second), false);
            sync.run(SynchronizationMode.SyncDifferential);

            QuestionnaireFilter filter = new QuestionnaireFilter();
            filter.customerIdInScope = UUID.fromString(customer);
            boolean offered = false;
            // offered is or-ed over every questionnaire the filter returns, so the survey may sit
            // anywhere in the result.
            for (Questionnaire questionnaire : SfaApp.getInstance().getDao(Questionnaire.class).getByFilter(filter)) {
                offered |= questionnaire.getId().equals(SATISFACTION);
            }
            assertTrue("the survey scoped to the customer's second node is offered", offered);
        }
    }

    /**
     * Searches the view tree depth-first and returns true at the first TextView whose text matches
     * exactly. contentEquals compares CharSequence content, so styled text counts too. Views that
     * are neither a TextView nor a group give false, and so do empty groups.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
