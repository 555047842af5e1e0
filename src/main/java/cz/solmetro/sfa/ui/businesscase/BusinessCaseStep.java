/*
 * Supplies a realization step that shows the business cases of the activity's customer. It reports
 * itself empty when that customer has no active business case in an org unit marked for the
 * current user. createFragment hands only the activity id to ActivityBusinessCaseListFragment.
 * getTitle and isEmpty each load an entity by the ids given to the constructor. The remaining
 * methods return fixed answers: the step can always be shown and left, gives null for the
 * mandatory task count and the finish validation, never blocks later steps, and save does nothing.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.UUID;

public class BusinessCaseStep implements IRealizationStep {

    /**
     * Id of the ScenarioStep whose name becomes the title.
     */
    private final UUID stepId;

    /**
     * Id of the ActivitySfa whose customer is looked up in isEmpty.
     */
    private final UUID activityId;

    public BusinessCaseStep(Context context, UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public Fragment createFragment() throws Exception {

        return new FragmentWithArgs(
                new ActivityBusinessCaseListFragment(),
                new ActivityBusinessCaseListFragment.Args(this.activityId)
        ).asFragment();
    }

    @Override
    public String getTitle(Context context) {
        // The ScenarioStep is loaded again on every call, so a renamed step shows its new name.
        return SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getName();
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_handshake;
    }


    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {

        // Uses the same query as the customer's business case list, so "empty" matches what that
        // list would show. The customer id comes from the ActivitySfa loaded by this step's
        // activityId and is spliced into the SQL as quoted text.
        String sql = "" + "SELECT" +
                "\n\t" + "BC.id AS id," +
                "\n\t" + "BC.name AS name," +
                "\n\t" + "BC.expected_closing_date AS expected_closing_date," +
                "\n\t" + "BC.closed_datetime AS closed_datetime," +
                "\n\t" + "BC.nominal_revenue AS nominal_revenue," +
                "\n\t" + "BCP.color AS phase_color," +
                "\n\t" + "BCP.phase_type AS phase_type," +
                "\n\t" + "BCP.name AS phase_name," +
                "\n\t" + "OU.name AS org_unit_name" +
                "\n" + "FROM" +
                "\n\t" + "tblBusinessCase BC" +
                "\n\t" + "JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id" +
                "\n\t" + "JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id" +
                "\n" + "WHERE" +
                "\n\t" + "BC.customer_id = '" + SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId).getCustomerId() + "'" +
                "\n\t" + "AND BC.state = 'A'" +
                "\n\t" + "AND OU.is_for_current_user = 1" +
                "\n" + "ORDER BY" +
                "\n\t" + "BC.created_datetime DESC," +
                "\n\t" + "BC.expected_closing_date," +
                "\n\t" + "BC.id";

        // Only the row count is read. For example, a customer with two active cases, both in org
        // units not marked for the current user, gives 0 rows, so the step counts as empty.
        return DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT).getCount() == 0;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public void save(IRealizationActivity activity) {

    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa model) {
        return null;
    }
}
