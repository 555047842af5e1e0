/*
 * Hosts PosIssueDetailFragment, which receives the intent extras unchanged, and gives that
 * fragment the parent sales activity through IActivityProvider. The intent must carry either an
 * issue id extra or a SKU id extra. The Apply button asks the fragment to validate and save, then
 * either returns RESULT_OK or shows the validation messages.
 */
package cz.solmetro.sfa.ui.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class PosIssueDetailActivity extends FragmentActivityBase implements IActivityProvider, View.OnClickListener {

	public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.ActivityId";

	private Button btnApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pos_issue_detail_activity);
		if (!getIntent().hasExtra(PosIssueDetailFragment.EXTRA_POS_ISSUE_UID) && !getIntent().hasExtra(PosIssueDetailFragment.EXTRA_SKU_UID))
			throw new IllegalArgumentException("Extra " + PosIssueDetailFragment.EXTRA_POS_ISSUE_UID + " or " + PosIssueDetailFragment.EXTRA_SKU_UID
					+ " must be set");
		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);

		// On recreation the fragment manager restores the existing fragment, so a new one is
		// created only on first launch and the restored state is kept.
		if (savedInstanceState == null) {
			initialize();
		}
	}

	@Override
	public ActivitySfa getActivitySfa() {
		// The sales activity is loaded again through the DAO on every call rather than cached.
		UUID activityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_ID));
		return SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
	}

	private void initialize() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PosIssueDetailFragment fragment = PosIssueDetailFragment.newInstance(getIntent().getExtras());
		ft.replace(R.id.pnlContainer, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		PosIssueDetailFragment fragment = (PosIssueDetailFragment) getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
		ResultCollection result = fragment.saveWithValidation();
		if (result.isSuccess()) {
			setResult(RESULT_OK);
			finish();
		} else {
			// Validation messages are joined one per line.
			InformationDialog dialog = InformationDialog.newInstance(getString(R.string.pos_detail), result.getDescriptions("\n"), null);
			dialog.show(getSupportFragmentManager(), "info");
		}

	}
}
