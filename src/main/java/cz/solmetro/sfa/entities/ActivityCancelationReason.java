/*
 * ORMLite entity for tblActivityCancelationReason whose columns and behaviour are all inherited
 * from ActivityCancelationReasonBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivityCancelationReasonBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblActivityCancelationReason")
public class ActivityCancelationReason extends ActivityCancelationReasonBase implements Serializable {

	private static final long serialVersionUID = 1935344203254438677L;
	
	
}
