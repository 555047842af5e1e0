/*
 * Hosts a questionnaire list screen for one activity. onCreate requires the activity id extra as a
 * UUID string and wires the back button to finish. Only on first creation does it place a
 * QuestionnaireListFragment for unassigned questionnaires into pnlList; after recreation the
 * fragment manager restores the existing fragment. As IActivityProvider, it loads the ActivitySfa
 * by that id on each request.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class QuestionnaireListActivity extends FragmentActivityBase implements IActivityProvider,
        View.OnClickListener {

    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireListActivity.ActivityId";

    private UUID _activityId;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_list_view);

        String activityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);

        if (activityId == null) {
            // getActivitySfa cannot work without the extra, so creation fails at once; a malformed
            // string makes UUID.fromString throw instead.
            throw new RuntimeException("ActivityId must be set");
        }
        _activityId = UUID.fromString(activityId);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Skipped on recreation so that a second list fragment is not added over the restored one.
        if (savedInstanceState == null) {
            initialize();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnBack.getId()) {
            finish();
        }
    }

    @Override
    public ActivitySfa getActivitySfa() {
        // Loads through the DAO on each call; the list fragment calls this on every refresh and on
        // every item click.
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
    }

    private void initialize() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pnlList, QuestionnaireListFragment.newInstance(QuestionnaireType.UNASSIGNED));
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

}
