/*
 * Loads, off the main thread, the rows for one sales activity's POS list as AdapterItems for
 * PosIssueActivityAdapter, and caches the last delivered list. When the activity allows changing
 * issues, each customer POS, sorted by SKU name, is followed by its own issues sorted by date;
 * otherwise only the activity's issues appear, sorted by date.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.CustomerPosCollection;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.ui.pos.PosIssueActivityAdapter.AdapterItem;
import cz.solmetro.sfa.ui.pos.PosIssueActivityAdapter.ItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PosIssueActivityListLoader extends AsyncTaskLoader<List<AdapterItem<?>>> {

	private UUID _activityId;

	public PosIssueActivityListLoader(Context context, UUID activityId) {
		super(context);
		this._activityId = activityId;
	}

	private List<AdapterItem<?>> _items;

	@Override
	public List<AdapterItem<?>> loadInBackground() {
		ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
		List<AdapterItem<?>> items = new ArrayList<AdapterItem<?>>();
		PosIssueCollection posIssues = activity.getPosIssues();

		if (activity.isAllowedChangeOfIssues()) {
			CustomerPosCollection customerPosList = activity.getCustomer().getCustomerPosList();
			customerPosList.sortBySkuName();
			for (CustomerPos pi : customerPosList) {
				items.add(new AdapterItem<CustomerPos>(ItemType.CUSTOMER_POS, pi));

				// For example, POS A with two issues and POS B with none yields A, issue, issue,
				// B; A's progress text is computed from its issues and its amount.
				PosIssueCollection issues = posIssues.getByCustomerPos(pi);
				issues.sortByDate();

				pi.setProgressText(issues.getProgressText(pi.getAmount()));
				for (PosIssue piissue : issues) {
					items.add(new AdapterItem<PosIssue>(ItemType.POS_ISSUE, piissue));
				}
			}
		} else {
			posIssues.sortByDate();
			for (PosIssue pi : posIssues) {
				items.add(new AdapterItem<PosIssue>(ItemType.POS_ISSUE, pi));
			}

		}

		return items;
	}

	@Override
	public void deliverResult(List<AdapterItem<?>> data) {
		// Results arriving while the loader is stopped are dropped and not cached, so the next
		// start loads again.
		if (isStarted()) {
			this._items = data;
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_items != null)
			deliverResult(_items);
		else
			forceLoad();
	}

}
