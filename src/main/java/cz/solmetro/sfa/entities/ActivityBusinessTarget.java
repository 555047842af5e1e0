/*
 * ORMLite entity for tblActivityBusinessTarget that pairs an activity with a business target; its
 * columns and logic come from ActivityBusinessTargetBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivityBusinessTargetBase;

@DatabaseTable(tableName = "tblActivityBusinessTarget")
public class ActivityBusinessTarget extends ActivityBusinessTargetBase {

	private static final long serialVersionUID = 5404644620611158725L;

	/**
	 * The empty constructor lets ORMLite create instances when reading rows.
	 */
	public ActivityBusinessTarget() {};

    public ActivityBusinessTarget(final ActivitySfa activity, final BusinessTarget businessTarget) {
        super(activity, businessTarget);
    }
}
