/*
 * Maps scheduling trigger traces to tblSchedulingTriggerSfaTrace through ORMLite. getJsonData
 * returns a nested Json wrapper whose content comes entirely from the base Json class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SchedulingTriggerSfaTraceBase;

@DatabaseTable(tableName = "tblSchedulingTriggerSfaTrace")
public class SchedulingTriggerSfaTrace extends SchedulingTriggerSfaTraceBase
	{

	private static final long serialVersionUID = 3951221166787134914L;


	@Override
	public Object getJsonData()
		{
		return new Json(this);
		}

	public static class Json extends SchedulingTriggerSfaTraceBase.Json
		{

		public Json(SchedulingTriggerSfaTrace activityTrace)
			{
			super(activityTrace);
			}

		}
	}
