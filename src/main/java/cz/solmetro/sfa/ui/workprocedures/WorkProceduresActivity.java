/*
 * Hosts the work procedure list in the list container and swaps either an overview or a
 * presentation detail into the detail container. The list fragment calls showDetail through
 * IWorkProceduresActivity when a row is clicked. At most one of _overviewFragment and
 * _detailFragment is held: each show method replaces the detail container's fragment, stores the
 * new fragment and clears the other field.
 */
package cz.solmetro.sfa.ui.workprocedures;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;

public class WorkProceduresActivity extends FragmentActivityBase implements IWorkProceduresActivity {
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    private WorkProceduresOverviewFragment _overviewFragment = null;
    private WorkProcedureDetailFragment _detailFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list fragment is only placed on a first start. A recreated activity gets its
        // fragments back from the fragment manager, so replacing them would discard the restored
        // list.
        if(savedInstanceState == null)
            initializeLayout();
    }

    private void initializeLayout(){
        WorkProceduresFragment actionsFragment = WorkProceduresFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.listContainer, actionsFragment)
                .commit();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.work_prodedures_activity;
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

    }

    protected void showOverview() {
        _overviewFragment = WorkProceduresOverviewFragment.newInstance();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.detailContainer, _overviewFragment);
        ft.commit();

        _detailFragment = null;

        resetItemsChecked();
        ensureRightPanelVisibility(View.VISIBLE);
    }

    protected void resetItemsChecked() {

    }

    private void ensureRightPanelVisibility(int visibility) {
    }

    @Override
    public void showDetail(Presentation presentation) {
        // The detail fragment receives only the id and reloads the presentation itself from its
        // DAO.
        _detailFragment = WorkProcedureDetailFragment.newInstance(presentation.getId());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.detailContainer, _detailFragment );

        ft.commit();

        _overviewFragment = null;

        ensureRightPanelVisibility(View.VISIBLE);
    }


}
