/*
 * Master list of all Report values for the reports section. Tapping a row stores the report's id
 * in the shared ReportDetailFragmentProvider and then tells the hosting activity which report to
 * show. The host must implement IMasterContainer, because loadSelectedContent casts getActivity()
 * to it. When the view is created, the monthly orders overview is loaded first, then the adapter
 * is attached. The checked row survives recreation through the saved-state bundle. The filter,
 * refresh, tenant and selection callbacks do nothing here.
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.Arrays;
import java.util.UUID;

public class ReportSectionFragment extends ListFragmentBase implements IMasterFragment {

    /**
     * getMenuId returns this number as a string ("11").
     */
    public static final int MENU_ID = 11;

    /**
     * Created once per fragment and handed to the host through getDetailProvider.
     * onReportListItemSelected writes the new id into it before notifying the host.
     */
    private ReportDetailFragmentProvider _detailProvider;

    public ReportSectionFragment() {
        super();
        _detailProvider = new ReportDetailFragmentProvider();
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return _detailProvider;
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.reports);
    }

    @Override
    protected void onFindViews(View view) {
    }

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * Index of the checked row, or INVALID_POSITION when no row is checked. It is saved only when
     * valid.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Null until a row is tapped; loadSelectedContent then falls back to the monthly orders
     * overview id.
     */
    private UUID selectedItemId = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.report_list_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the list is set up. On first creation selectedItemId is null, so the default
        // report is shown straight away.
        loadSelectedContent();

        ReportListAdapter adapter = new ReportListAdapter(getActivity());
        adapter.setItems(Arrays.asList(Report.values()));

        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read back from the list view, because the outer local of the same
                // name is not used inside this listener.
                ReportListAdapter adapter = (ReportListAdapter)getListView().getAdapter();
                Report report = adapter.getItem(position);
                onReportListItemSelected(report.getId());
            }
        });

        // The key is checked first because onSaveInstanceState omits it when no row was checked.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        setActivateOnItemClick(true);
        adapter.notifyDataSetChanged();
    }

    protected void onReportListItemSelected(UUID id) {
        selectedItemId = id;
        // The provider is updated before loadSelectedContent runs, so it already holds the new id
        // when the host is notified.
        _detailProvider.setSelectedItemId(selectedItemId);
        loadSelectedContent();
    }

    private void loadSelectedContent() {
        if (selectedItemId == null) {
            selectedItemId = Report.MonthlyOrdersOverview.getId();
        }

        // The host is notified only while this fragment is its loaded section; otherwise the id is
        // just stored. The cast throws ClassCastException if the activity does not implement
        // IMasterContainer.
        if (((IMasterContainer) getActivity()).getLoadedSection() == this) {
            ((IMasterContainer) getActivity()).onItemSelected(selectedItemId);
        }

        // Only a MainActivity host has its detail controls hidden; other hosts skip this step.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideDetailControls();
        }
    }

    @Override
    public void refreshItem(UUID id) {
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    public void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the previously stored row. Any other value checks the given
        // row, and in single-choice mode the ListView unchecks the row that was checked before.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no row is checked, which is why the restore step checks for the
        // key first.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void filter(Object filterParams) {
    }

    @Override
    public void resetFilter() {
    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void onTenantChanged() {
    }

    @Override
    public void onFragmentSelected() {

    }
}
