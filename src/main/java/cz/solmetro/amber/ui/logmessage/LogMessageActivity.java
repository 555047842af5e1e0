/*
 * Runs a two-pane log message browser. onCreate puts a fresh list fragment into the left panel. A
 * row tap reaches onItemSelected, which builds a detail fragment for that id and places it in a
 * separate detail container on tablets, or over the list in the left panel otherwise.
 * _detailControlsSet records whether a detail fragment is placed, so that back on a phone returns
 * to the list instead of closing the activity.
 */
package cz.solmetro.amber.ui.logmessage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.TabletUtils;

import java.util.UUID;

public class LogMessageActivity extends FragmentActivityBase {
	private boolean _detailControlsSet;
	private LogMessageDetailFragment _detailFragment;
	private UUID _logMessageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_message_activity);
		findViews();
		switchListFragment();
	}

	@Override
	public void onBackPressed() {
		// On a phone the detail replaced the list in pnlLeft, so back rebuilds the list rather
		// than finishing; the flag is cleared first so a second back leaves normally.
		if (PhoneUtils.isPhone(this) && _detailControlsSet) {
			_detailControlsSet = false;
			switchListFragment();

			return;
		}
		super.onBackPressed();
	}

	private void switchListFragment() {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.pnlLeft, LogMessageListFragment.newInstance());
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}


	public void removeDetailFragment() {
		switchDetailFragment(null, false);
	}

	protected void switchDetail() {
		this.switchDetailFragment(
				this._detailFragment = LogMessageDetailFragment
						.newInstance(_logMessageId), false);
	}

	private Fragment switchDetailFragment(Fragment fragment,
										  boolean addToBackstack) {

		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();

		if (fragment != null) {
			TabletUtils.isTablet(this);
			transaction.replace(getDetailFragmentContainerId(), fragment);
			_detailControlsSet = true;
		} else {
			// Removal takes whatever fragment currently occupies the detail container for this
			// device type, not necessarily _detailFragment.
			transaction.remove(getSupportFragmentManager().findFragmentById(
					getDetailFragmentContainerId()));
			_detailControlsSet = false;
		}

		transaction.commit();

		// The removal path passes null, and casting null succeeds, so this also clears the stored
		// detail fragment.
		this._detailFragment = (LogMessageDetailFragment) fragment;
		return fragment;
	}

	private void findViews() {

	}

	/**
	 * Tablets have their own detail_container, while phones reuse pnlLeft, which is why a detail
	 * on a phone hides the list.
	 */
	private int getDetailFragmentContainerId() {
		if (TabletUtils.isTablet(this)) {
			return R.id.detail_container;
		}
		return R.id.pnlLeft;
	}

	public void onItemSelected(int position, UUID LogMessageId) {
		this._logMessageId = LogMessageId;
		this.switchDetail();
		// The commit above runs asynchronously, so the fragment has not yet run onCreate;
		// updateDetail only stores the id, and onCreate later sets the same id again from the
		// arguments.
		this._detailFragment.updateDetail(LogMessageId);
	}
}
