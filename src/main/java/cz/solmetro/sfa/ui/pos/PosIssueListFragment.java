/*
 * One scenario step of an activity realization, listing the POS issues recorded for the current
 * ActivitySfa. Rows come from PosIssueActivityListLoader under loader id 0, keyed by the
 * activity's id. Every path that can change the data ends in reloadData, which restarts that same
 * loader: the add button, tapping a row, scanning a SKU and the detail dialog's apply. Details
 * open as a dialog on large layouts and as PosIssueDetailActivity otherwise. The host activity
 * must implement IRealizationActivity; almost every method reads the current ActivitySfa through
 * it.
 */
package cz.solmetro.sfa.ui.pos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.barcodescanner.CaptureIntent;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.ActivityStartWithPermissionCheck;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.List;
import java.util.UUID;

public class PosIssueListFragment extends ListFragmentBase implements IRealizationStep, IActivityProvider, PosIssueDetailFragment.PosIssueDetailDialog.Listener, LoaderManager.LoaderCallbacks<List<PosIssueActivityAdapter.AdapterItem<?>>> {

    /**
     * Bundle key under which the scenario step is kept across re-creation, because newInstance
     * sets it as a field rather than as an argument.
     */
    private static final String CURRENT_SCENARIO_STEP = "cz.solmetro.sfa.ui.pos.PosIssueListFragment.CurrentScenarioStep";
    /**
     * Request code passed to the scanner start; onActivityResult matches it to recognise scan
     * results.
     */
    private static final int EXTRA_SCAN_CODE = 4;
    private static final int REQUEST_CODE_ADD_POS = 3;
    /**
     * Activities started through getActivity().startActivityForResult report back to the host
     * activity. This fragment's onActivityResult sees those codes only if the host passes them on.
     */
    private final static int REQUEST_CODE_POS_ISSUE_DETAIL = 55850;

    /**
     * Assigned in onAttach, and must be set before onCreateView, onListItemClick and the loader
     * callbacks run.
     */
    private IRealizationActivity _realizationActivity;
    /**
     * May be null, in which case getTitle falls back to the default step title.
     */
    ScenarioStep _step;
    private PosIssueActivityAdapter _adapter;
    private FloatingActionButton fab;
    /**
     * Wraps the scanner start in a camera-permission check; built in onCreate because it needs the
     * context and strings.
     */
    private DefaultCheckedProcedure<Void> scanActivity;

    /**
     * Sets _step directly. After re-creation by the framework the value comes back only through
     * onSaveInstanceState and onCreateView.
     */
    public static PosIssueListFragment newInstance(ScenarioStep step) {
        PosIssueListFragment fragment = new PosIssueListFragment();
        fragment.setStep(step);
        return fragment;
    }

    /**
     * Init fragment with {@link ScenarioStep}
     */
    private void setStep(ScenarioStep step) {
        this._step = step;
    }

    public PosIssueListFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CURRENT_SCENARIO_STEP, _step);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a message naming
            // IRealizationActivity, instead of failing later at first use.
            _realizationActivity = ((IRealizationActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the scan item to appear.
        setHasOptionsMenu(true);

        // The scan start uses this fragment as the launcher, CaptureIntent with a SkuScanResult,
        // request code EXTRA_SCAN_CODE (4) and the camera permission request code. A granted scan
        // therefore comes back to onActivityResult with code 4.
        scanActivity = new DefaultCheckedProcedure<>(new ActivityStartWithPermissionCheck(new FragmentOrActivity(() -> this),
                new CaptureIntent(getContext(), new SkuScanResult()),
                EXTRA_SCAN_CODE,
                Manifest.permission.CAMERA,
                PermissionUtils.PERMISSIONS_REQUEST_CAMERA
        ), getActivity(), getString(R.string.scan));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the step saved by onSaveInstanceState when the view is rebuilt.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_SCENARIO_STEP)) {
            _step = (ScenarioStep) savedInstanceState.getSerializable(CURRENT_SCENARIO_STEP);
        }

        View view = inflater.inflate(R.layout.pos_issue_activity_list_fragment, container, false);

        fab = view.findViewById(R.id.fab);
        // The layout may have no fab, so the button is optional.
        if (fab != null) {
            // In a read-only realization the add button is removed; otherwise it opens the POS
            // selection screen.
            if (_realizationActivity.getActivitySfa().isReadOnlyRealization()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addPos();
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with id 0 after a configuration change; reloadData
        // restarts that same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan is acted on only with RESULT_OK. The add and detail codes reload regardless of
        // result code, so a cancelled screen also refreshes the list.
        if (requestCode == EXTRA_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            showDetail(new ScanResultArgs(data));
        } else if (requestCode == REQUEST_CODE_ADD_POS) {
            reloadData();
        } else if (requestCode == REQUEST_CODE_POS_ISSUE_DETAIL) {
            reloadData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pos_issue_step, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_item_scan) {
            // The procedure takes Void, so null is the only argument.
            scanActivity.execute(null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // When issue changes are not allowed, taps do nothing at all; no read-only detail is
        // opened.
        if (!_realizationActivity.getActivitySfa().isAllowedChangeOfIssues()) {
            return;
        }

        // Rows that are not PosIssue entities are ignored on tap.
        SfaEntity entity = (SfaEntity) _adapter.getItem(position);
        if (entity instanceof PosIssue) {
            showDetail((PosIssue) entity);
        }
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
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        // Uses the scenario step's name, or the generic title when no step is set.
        return _step != null ? _step.getName() : context.getString(R.string.pos_issue_step_title);
    }

    @Override
    public Fragment createFragment() {
        // Returns this same instance rather than a new fragment.
        return this;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_balloons;
    }

    @Override
    public void onApplyClick(PosIssueDetailFragment.PosIssueDetailDialog dialog) {
        // Apply in the detail dialog refreshes the list through the loader.
        reloadData();
    }

    @Override
    public Loader<List<PosIssueActivityAdapter.AdapterItem<?>>> onCreateLoader(int arg0, Bundle arg1) {
        // The activity id is read when the loader is created, so a restart picks up the current
        // activity.
        return new PosIssueActivityListLoader(getActivity(), _realizationActivity.getActivitySfa().getId());
    }

    @Override
    public void onLoadFinished(Loader<List<PosIssueActivityAdapter.AdapterItem<?>>> arg0, List<PosIssueActivityAdapter.AdapterItem<?>> data) {
        // Each finished load replaces the adapter with a new one built from the result.
        setListAdapter(_adapter = new PosIssueActivityAdapter(getActivity(), data));
    }

    @Override
    public void onLoaderReset(Loader<List<PosIssueActivityAdapter.AdapterItem<?>>> arg0) {
    }

    @Override
    public ActivitySfa getActivitySfa() {
        return _realizationActivity.getActivitySfa();
    }

    private void reloadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Turns a scan into a SKU uid. A package scan loads the SkuPackage and takes its SKU uid; a
     * SKU-code scan carries the SKU uid as its id. Any other type leaves skuUid null and nothing
     * opens. For example, a SkuCodeScanResult.SkuId result with id X opens the detail for SKU X.
     */
    public void showDetail(ScanResultArgs args) {

        UUID skuUid = null;
        if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId")) {
            SkuPackage skuPackage = getDao(SkuPackage.class).load(args.id());
            skuUid = skuPackage.getSkuUid();
        } else if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId")) {
            skuUid = args.id();
        }

        if (skuUid != null) {
            if (getResources().getBoolean(R.bool.large_layout)) {
                // Large layouts show a dialog with this fragment as listener, so onApplyClick
                // reloads the list.
                PosIssueDetailFragment.PosIssueDetailDialog.newInstance(PosIssueListFragment.this, skuUid, getActivitySfa().getId()).show(getFragmentManager(), "detail");
            } else {
                Intent intent = new Intent(getActivity(), PosIssueDetailActivity.class);
                // The activity id is passed under two keys: the detail activity's own key and the
                // fragment's EXTRA_ACTIVITY_ID.
                intent.putExtra("cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.ActivityId", _realizationActivity.getActivitySfa().getId().toString());
                intent.putExtra(PosIssueDetailFragment.EXTRA_SKU_UID, skuUid.toString());
                intent.putExtra(PosIssueDetailFragment.EXTRA_ACTIVITY_ID, _realizationActivity.getActivitySfa().getId().toString());
                getActivity().startActivityForResult(intent, REQUEST_CODE_POS_ISSUE_DETAIL);
            }
        }
    }

    /**
     * Opens an existing issue by its id, the same way as the scan path; the result reloads the
     * list through REQUEST_CODE_POS_ISSUE_DETAIL or onApplyClick.
     */
    private void showDetail(PosIssue posIssue) {
        if (getResources().getBoolean(R.bool.large_layout)) {
            PosIssueDetailFragment.PosIssueDetailDialog.newInstance(PosIssueListFragment.this, posIssue, _realizationActivity.getActivitySfa().getId()).show(getFragmentManager(), "detail");
        } else {
            Intent intent = new Intent(getActivity(), PosIssueDetailActivity.class);
            intent.putExtra("cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.ActivityId", _realizationActivity.getActivitySfa().getId().toString());
            intent.putExtra(PosIssueDetailFragment.EXTRA_POS_ISSUE_UID, posIssue.getId().toString());
            intent.putExtra(PosIssueDetailFragment.EXTRA_ACTIVITY_ID, _realizationActivity.getActivitySfa().getId().toString());
            getActivity().startActivityForResult(intent, REQUEST_CODE_POS_ISSUE_DETAIL);
        }
    }

    /**
     * Opens POS selection for this activity; its result code REQUEST_CODE_ADD_POS triggers a
     * reload.
     */
    private void addPos() {
        Intent intent = new Intent(getActivity(), PosSelectionForIssueActivity.class);
        intent.putExtra("cz.solmetro.sfa.ui.pos.PosIssueSkuActivity.ActivityUid", _realizationActivity.getActivitySfa().getId().toString());
        getActivity().startActivityForResult(intent, REQUEST_CODE_ADD_POS);
    }
}
