/*
 * Loads, on a background thread, two things for each SKU of a store check visit: the previous
 * completed questionnaire answer and the answer being filled in the current activity. It keeps the
 * result as a map that callers read on demand. init clears the map and starts the load.
 * initInternal runs one SQL query and publishes the map under the object lock, but only if the
 * activity was not switched meanwhile. A main-looper Handler then notifies the registered
 * listener, and callers check hasData before get or getOrCreate.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityStoreCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StoreCheckQuestionnaireInfoProvider {

	/**
	 * Per-SKU result: the id of the latest completed answer from an earlier activity, and the
	 * fully loaded answer of the current activity; either may be null.
	 */
	public class StoreCheckQuestionnaireInfo {
		public UUID previousActivityQuestionnaireId;
		public ActivityQuestionnaire activityQuestionnaire;
	}

	public interface IStoreCheckQuestionnaireInfoProviderListener {
		void onQuestionnaireInfoReady();
	}

	ActivityStoreCheck _activityStoreCheck;
	IStoreCheckQuestionnaireInfoProviderListener _client = null;
	/**
	 * Keyed by SKU id; null until a load for the current activity has been published, and reset to
	 * null by each init that switches activity.
	 */
	private Map<UUID, StoreCheckQuestionnaireInfo> _infos = null;

	/**
	 * Bound to the main looper so the listener is called on the UI thread, whichever thread sent
	 * the message; the message's what and obj are not read.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message inputMessage) {
			if (StoreCheckQuestionnaireInfoProvider.this._client != null) {
				StoreCheckQuestionnaireInfoProvider.this._client.onQuestionnaireInfoReady();
			}
		}
	};

	/**
	 * Only one listener is held at a time; the previous one is returned so the caller can put it
	 * back later.
	 */
	public IStoreCheckQuestionnaireInfoProviderListener registerClient(IStoreCheckQuestionnaireInfoProviderListener client) {
		IStoreCheckQuestionnaireInfoProviderListener ret = _client;
		_client = client;
		return ret;
	}

	public void init(ActivityStoreCheck activityStoreCheck) {
		// Compared by reference: passing the same object again keeps the loaded data and starts no
		// new load, while an equal but distinct object triggers a reload.
		if (activityStoreCheck == _activityStoreCheck) {
			return;
		}

		// Cleared together with the switch so hasData turns false until the new load publishes its
		// map.
		synchronized (this) {
			_infos = null;
			_activityStoreCheck = activityStoreCheck;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				initInternal();
				// Sent after initInternal returns whether or not it published its map, so the
				// listener is notified also for a load superseded by a later init.
				StoreCheckQuestionnaireInfoProvider.this._handler.obtainMessage(0, "dataready").sendToTarget();
			}
		}).start();

	}

	public boolean hasData() {
		return _infos != null;
	}

	/**
	 * Reads the map directly, so it must only be called once hasData is true; returns null for a
	 * SKU absent from the query result.
	 */
	public StoreCheckQuestionnaireInfo get(UUID id) {
		return _infos.get(id);
	}

	/**
	 * Puts an empty info for an unknown SKU into the shared map, so a later get for that id
	 * returns this same object.
	 */
	public StoreCheckQuestionnaireInfo getOrCreate(UUID id) {
		StoreCheckQuestionnaireInfo q = get(id);

		if (q == null) {
			q = new StoreCheckQuestionnaireInfo();
			_infos.put(id, q);
		}

		return q;
	}

	protected void initInternal() {
		Map<UUID, StoreCheckQuestionnaireInfo> ret = new HashMap<>();
		// The activity is read once, so the whole query and the final check use the same one.
		ActivityStoreCheck _activityStoreCheck = this._activityStoreCheck;

		StringBuilder sql = new StringBuilder();

		// map u každého SKU id aktvní dotazník pokládaný v dané návštěvě
		sql.append("SELECT related_sku_id,");
		sql.append("(SELECT id FROM [tblActivityQuestionnaire] [AQ3]");
		sql.append(" WHERE X.[related_sku_id] = [AQ3].[related_sku_id] ");

		sql.append(" AND [AQ3].customer_uid = '" + _activityStoreCheck.getCustomerId() + "'");
		sql.append("    AND '" + _activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ3].questionnaire_uid ");

		sql.append(" AND [AQ3].related_entity_id = '" + _activityStoreCheck.getStoreCheckId() + "'");

		sql.append("    AND AQ3.activity_uid <> '" + _activityStoreCheck.getActivityId() + "' ");

		// poslední dokončený
		sql.append("    AND [AQ3].completion_date = (");
		// The previous answer is the row whose completion date equals the latest COMPLETED date
		// strictly before the check date, for the same SKU, questionnaire, store check and
		// customer.
		sql.append("        SELECT MAX(completion_date) FROM [tblActivityQuestionnaire] [AQ2]");
		sql.append("        WHERE X.[related_sku_id] = [AQ2].[related_sku_id]");

		sql.append(" AND '" + _activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ2].[questionnaire_uid]  ");

		sql.append("AND [AQ2].related_entity_id = '" + _activityStoreCheck.getStoreCheckId() + "'");

		sql.append("        AND AQ2.activity_uid <> '4eedeeb3-56c1-47cc-b2aa-112bfcc9676f' AND [AQ2].[completion_date] <  '" + DatabaseUtils.convertDate(_activityStoreCheck.getCheckedDate()) + "'");
		sql.append("   AND [AQ2].customer_uid = '" + _activityStoreCheck.getCustomerId() + "' AND [AQ2].[completion_state]='COMPLETED')");
		sql.append(" ) AS previos_uid,");

		// aktivní
		sql.append(" (SELECT id FROM [tblActivityQuestionnaire] [AQ3]");
		sql.append("        WHERE X.[related_sku_id] = [AQ3].[related_sku_id]");

		sql.append(" AND '" + _activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ3].questionnaire_uid  ");

		sql.append("AND AQ3.activity_uid = '" + _activityStoreCheck.getActivityId() + "'");

		sql.append(" AND [AQ3].related_entity_id = '" + _activityStoreCheck.getStoreCheckId() + "'");

		sql.append(" ) AS current_uid");
		// The outer set X lists each distinct SKU having an answer of this customer for the store
		// check's questionnaire and store check that is either completed in another activity or
		// belongs to the current activity; the two subqueries above then fill previous and current
		// ids per SKU.
		sql.append(" FROM (SELECT DISTINCT [AQ].[related_sku_id] FROM [main].[tblActivityQuestionnaire] [AQ]");
		sql.append(" WHERE [AQ].[questionnaire_uid] = '" + _activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' AND [AQ].customer_uid = '" + _activityStoreCheck.getCustomerId() + "'");

		sql.append(" AND [AQ].related_entity_id = '" + _activityStoreCheck.getStoreCheckId() + "'");

		sql.append(" AND (([AQ].[completion_state]='COMPLETED' AND AQ.activity_uid <> '" + _activityStoreCheck.getActivityId() + "') OR (AQ.activity_uid = '" + _activityStoreCheck.getActivityId() + "'))");

		sql.append(") X");

		Log.i("storecheck", sql.toString());

		Cursor c = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql.toString(), new String[]{});

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			try {
				// A row whose conversion or DAO load throws SfaException is logged and skipped;
				// the remaining rows are still read.
				UUID sku_id = CursorUtils.getUUID(c, 0, false);
				UUID previos_uid = CursorUtils.getUUID(c, 1, true);
				UUID current_uid = CursorUtils.getUUID(c, 2, true);

				StoreCheckQuestionnaireInfo info = new StoreCheckQuestionnaireInfo();
				info.previousActivityQuestionnaireId = previos_uid;
				// Loads the full current answer through the DAO on this background thread; null
				// when the visit has no answer for this SKU yet.
				info.activityQuestionnaire = current_uid == null ? null : SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(current_uid);

				ret.put(sku_id, info);
			} catch (SfaException ex) {
				LogMessage.logException("Chyba p\u0159i na\u010d\u00edt\u00e1n\u00ed info o dotazn\u00edc\u00edch pro storecheck", ex);
			}
		}

		c.close();

		synchronized (this) {
			// Publish only if init has not switched to another activity meanwhile.
			if (_activityStoreCheck == this._activityStoreCheck) {
				_infos = ret;
			}
		}
	}

}
