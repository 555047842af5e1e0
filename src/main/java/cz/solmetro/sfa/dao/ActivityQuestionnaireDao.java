/*
 * Looks up when a questionnaire was last completed for a customer by taking the latest completion
 * date of its completed rows, joined to their activities. Optional arguments narrow the search to
 * activities that began before a reference activity, to one related entity and to one SKU. A null
 * argument drops its condition.
 */
package cz.solmetro.sfa.dao;

import android.database.Cursor;
import android.database.SQLException;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ActivityQuestionnaireDao extends SfaDao<ActivityQuestionnaire>{

	public ActivityQuestionnaireDao() {
		super(ActivityQuestionnaire.class);
	}

	
	/**
	 * Same lookup with no SKU condition, because a null skuId leaves that line out of the query.
	 */
	public Date getLastCompletionDate(UUID customerId, UUID questionnaireId, ActivitySfa sfa, SfaEntity entity) {
		return getLastCompletionDate(customerId, questionnaireId, sfa, entity, null);
	}
	
	public Date getLastCompletionDate(UUID customerId, UUID questionnaireId, ActivitySfa sfa, SfaEntity entity, UUID skuId) {
		try {
			
			StringBuilder query = new StringBuilder();
			query.append("    SELECT MAX(AQLast.completion_date) ");
			query.append("    FROM tblActivityQuestionnaire AQLast ");
			query.append("      JOIN tblActivitySfa ALast ON ALast.id = AQLast.activity_uid ");
			query.append("    WHERE AQLast.questionnaire_uid = '"+questionnaireId+"' ");
			query.append("      AND AQLast.completion_state = '"+ActivityQuestionnaireCompletionState.COMPLETED.getValue()+"' ");
			// Only activities that began strictly before the reference activity count, so the
			// reference activity itself and any later ones are ignored.
			if (sfa != null)
				query.append("      AND ALast.realization_begin < '"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault()).format(sfa.getRealizationBegin())+"' ");
			
			query.append("      AND ALast.customer_id = '"+customerId+"' ");
			
			// The related entity must match on both its server type and its id.
			if (entity != null) {
				query.append("      AND AQLast.related_entity_type = '"+entity.getServerType()+"' ");
				query.append("      AND AQLast.related_entity_id = '"+entity.getId()+"' ");
			}
			
			if (skuId != null)
				query.append("      AND AQLast.related_sku_id = '"+skuId+"' ");

			// The argument array is empty because every value is already written into the SQL
			// text.
			Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(query.toString(), new String[] {});
			
			try {
				// MAX without GROUP BY yields one row, which holds NULL when no row matches;
				// column 0 of that row is read as a date.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					return CursorUtils.getDate(cursor, 0, true);
					
				} else {
					return null;
				}
			} finally {
				cursor.close();
			}
		} catch(SfaException e){
			LogMessage.logException(e);
			throw new SQLException(e.getMessage());
		}
		
	}
}
