/*
 * Loads one activity questionnaire by ID on a background thread and splits its question results
 * into top-level and child questions. It sorts the top level by position and lets that collection
 * compute child visibility. It returns both collections as a two-element array. The last delivered
 * result is cached and replayed on the next start instead of reloading.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionResultCollection;

import java.util.UUID;

public class QuestionListLoader extends AsyncTaskLoader<QuestionResultCollection[]> {
    /**
     * This is the last delivered result. It stays null until the first delivery while started, and
     * onStartLoading uses it to skip a reload.
     */
    private QuestionResultCollection[] _items;
    private final UUID activityQuestionnaireId;

    public QuestionListLoader(Context context, UUID activityQuestionnaireId) {
        super(context);

        this.activityQuestionnaireId = activityQuestionnaireId;
    }

    @Override
    public QuestionResultCollection[] loadInBackground() {
        QuestionResultCollection parentQuestions = new QuestionResultCollection();
        QuestionResultCollection childQuestions = new QuestionResultCollection();

        // načtu dotazník z databáze
        ActivityQuestionnaire questionnaire = SfaApp
            .getInstance()
            .getDao(ActivityQuestionnaire.class)
            .load(activityQuestionnaireId);

        // rozdělím otázky na top level a childy
        for (QuestionResult res : questionnaire.getResults()) {
            // A result whose question has no parent question counts as top level. Every other
            // result goes to childQuestions, which keeps its loaded order.
            if (res.getQuestion().getParentQuestion() == null) {
                parentQuestions.add(res);
            } else {
                childQuestions.add(res);
            }
        }

        parentQuestions.sortByPosition();

        // u top level kontroluju vazby na deti a na základě toho vyplňuju, jestli jsou visible
        parentQuestions.checkAllChilds(childQuestions);

        // Index 0 is the sorted top-level collection and index 1 the child collection.
        return new QuestionResultCollection[] {parentQuestions, childQuestions};
    }

    @Override
    public void deliverResult(QuestionResultCollection[] items) {
        // A result arriving while the loader is stopped is neither cached nor delivered. The next
        // start then replays the earlier cache, or calls forceLoad if there is none.
        if (isStarted()) {
            _items = items;
            super.deliverResult(items);
        }
    }

    @Override
    protected void onStartLoading() {
        if (_items != null) {
            deliverResult(_items);
        } else {
            forceLoad();
        }
    }
}
