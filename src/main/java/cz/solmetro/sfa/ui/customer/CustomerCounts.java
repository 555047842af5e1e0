/*
 * Plain holder of three long counts, all starting at zero.
 */
package cz.solmetro.sfa.ui.customer;

public class CustomerCounts {
	public long Total = 0;
	public long PlannedActivities = 0;
	public long NotPlannedActivitiesByFrequency = 0;
}
