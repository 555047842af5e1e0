/*
 * Lets the user pick a SKU for a new POS issue of one activity: the list fragment reports the
 * clicked SKU, and its detail opens as a dialog or as a separate activity. A headless retained
 * fragment, added on first creation, keeps the custom filter across configuration changes and is
 * looked up by tag whenever the filter is needed. The activity and its customer are loaded again
 * from the intent's id on every call. Back, the apply button, the dialog's apply and a returning
 * detail activity all finish with RESULT_OK.
 */
package cz.solmetro.sfa.ui.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterProvider;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * Lets the user pick a SKU for a new POS issue of the given activity and opens the issue detail for it,
 * as a dialog on large layouts or as a separate activity otherwise.
 */
public class PosSelectionForIssueActivity extends FragmentActivityBase
        implements View.OnClickListener, PosSelectionForIssueFragment.Listener, IActivityProvider, ICustomerProvider, PosIssueDetailFragment.PosIssueDetailDialog.Listener,
        ICustomFilterProvider {

    /**
     * The intent must carry this extra as a UUID string. When it is missing or malformed,
     * getActivitySfa throws from UUID.fromString.
     */
    public static final String EXTRA_ACTIVITY_UID = "cz.solmetro.sfa.ui.pos.PosIssueSkuActivity.ActivityUid";

    /**
     * Identifies the detail activity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_POS_ISSUE_DETAIL = 55851;

    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    private Button btnApply;

    public PosSelectionForIssueActivity(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_issue_sku_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        // On first creation the fragments are added. After recreation the retained fragment is
        // kept; if it comes back without a filter, as after process death when it is rebuilt with
        // no fields, it gets an empty one.
        if (savedInstanceState == null) {
            initialize();
        } else if (getRetainedFragment() != null && getRetainedFragment().getFilter() == null) {
            getRetainedFragment()._filter = new PosSelectionForIssueCustomFilter();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the detail activity, including cancel, closes this screen with
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_POS_ISSUE_DETAIL) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onApplyClick(PosIssueDetailFragment.PosIssueDetailDialog dialog) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public ActivitySfa getActivitySfa() {
        // Each call reads the intent and loads the activity from the DAO again, and getCustomer
        // and showDetail call it repeatedly.
        UUID activityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_UID));
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
    }

    @Override
    public Customer getCustomer() {
        return getActivitySfa().getCustomer();
    }

    @Override
    public void onSkuItemClick(Sku item) {
        showDetail(item);
    }

    @Override
    public PosSelectionForIssueCustomFilter getCustomFilter() {
        RetainedFragment retainedFragment = getRetainedFragment();
        // The retained fragment can be found only after initialize's transaction has run, since
        // commit is asynchronous. Before that, findFragmentByTag returns null and this call throws
        // NullPointerException.
        return retainedFragment.getFilter();
    }

    //region Methods
    private void initialize() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Added without a view, under a tag, so getRetainedFragment can find it later.
        RetainedFragment retainedFragment = RetainedFragment.newInstance(new PosSelectionForIssueCustomFilter());
        transaction.add(retainedFragment, RETAINED_FRAGMENT_TAG);

        transaction.replace(R.id.pnlList, PosSelectionForIssueFragment.newInstance(null));
        transaction.commit();
    }

    private void showDetail(Sku skuItem) {
        // Large layouts show the detail as a dialog that calls back onApplyClick. Other layouts
        // start PosIssueDetailActivity for a result.
        if(getResources().getBoolean(R.bool.large_layout)) {
            PosIssueDetailFragment.PosIssueDetailDialog details = PosIssueDetailFragment.PosIssueDetailDialog.newInstance(null, skuItem.getId(), getActivitySfa().getId());
            details.show(getSupportFragmentManager(), "detail");
        } else {
            Intent detailIntent = new Intent(this, PosIssueDetailActivity.class);
            // The activity id is put under two keys, this literal one and EXTRA_ACTIVITY_ID.
            detailIntent.putExtra("cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.ActivityId", getActivitySfa().getId().toString());
            detailIntent.putExtra(PosIssueDetailFragment.EXTRA_SKU_UID, skuItem.getId().toString());
            detailIntent.putExtra(PosIssueDetailFragment.EXTRA_ACTIVITY_ID, getActivitySfa().getId().toString());
            // The result arrives in onActivityResult, which closes this screen.
            startActivityForResult(detailIntent, REQUEST_CODE_POS_ISSUE_DETAIL);
        }
    }

    private RetainedFragment getRetainedFragment() {
        FragmentManager fm = getSupportFragmentManager();
        RetainedFragment retainedFragment = (RetainedFragment) fm.findFragmentByTag(RETAINED_FRAGMENT_TAG);
        return retainedFragment;
    }

    //endregion

    //region RetainedFragment
    public static class RetainedFragment extends FragmentBase {
        /**
         * Not written to any bundle, so it lives only as long as the retained instance.
         */
        private PosSelectionForIssueCustomFilter _filter;

        public PosSelectionForIssueCustomFilter getFilter() {
            return _filter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // retain this fragment
            setRetainInstance(true);
        }

        /**
         * Sets the filter directly on the instance. A fragment that the system rebuilds through
         * the default constructor has no filter, which the activity's onCreate handles.
         */
        public static RetainedFragment newInstance(PosSelectionForIssueCustomFilter filter) {
            RetainedFragment fragment = new RetainedFragment();
            fragment._filter = filter;
            return fragment;
        }
    }
    //endregion
}
