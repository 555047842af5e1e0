/*
 * Static helpers for the activity list: moving an activity one place up or down, loading a day's
 * activities across all tenants, building the realization intent and counting started or realized
 * activities. moveForward and moveBackward find the activity by id and pass the pair of indexes to
 * swapActivitiesOnPositions, which exchanges the stored position numbers, saves both activities,
 * swaps the list entries and refreshes the adapter. getDayActivities builds a day filter whose
 * area source depends on the area mode, queries every tenant and sorts the merged result with
 * tourplanComparator.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OccupiedAreas;
import cz.solmetro.sfa.filters.ActivityAreaMode;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ActivityUtils {
	/**
	 * Extra key of the boolean telling RealizationActivity whether the scenario defines a sync on
	 * activity start.
	 */
	public static final String SYNC_ON_ACTIVITY_STARTED = "cz.solmetro.sfa.ui.activity.ActivityUtils.SyncOnActivityStarted";

	/**
	 * Returns the new index, e.g. an activity at index 3 is swapped with index 2 and 2 is
	 * returned; returns -1 when the id is not in the list or the activity is already first.
	 */
	public static int moveForward(final List<ActivitySfaListData> _activities, final ActivityListAdapter _adapterActivities, ActivitySfa activity) {
		for (int i = 0; i < _activities.size(); i++) {
			if (i > 0 && _activities.get(i).id.equals(activity.getId())) {
				return swapActivitiesOnPositions(_activities, _adapterActivities, i, i - 1);
			}
		}
		return -1;
	}

	public static int moveBackward(final List<ActivitySfaListData> _activities, final ActivityListAdapter _adapterActivities, ActivitySfa activity) {
		for (int i = 0; i < _activities.size(); i++) {
			// The last entry is skipped, so moving the final activity backward returns -1.
			if (i < _activities.size() - 1 && _activities.get(i).id.equals(activity.getId())) {
				return swapActivitiesOnPositions(_activities, _adapterActivities, i, i + 1);
			}
		}
		return -1;
	}


	private static int swapActivitiesOnPositions(final List<ActivitySfaListData> _activities, final ActivityListAdapter _adapterActivities, int prevPosition, int newPosition) {
		// Rejects out-of-range or equal indexes with -1 before anything is changed or saved.
		if (_activities.size() <= prevPosition || _activities.size() <= newPosition || prevPosition < 0 || newPosition < 0 || prevPosition == newPosition)
			return -1;

		// Exchanges the position numbers instead of renumbering the list, e.g. positions 5 and 7
		// become 7 and 5; both the entity and the cached position of each list item are updated so
		// they stay equal.
		int originalPosition = _activities.get(prevPosition).position;
		_activities.get(prevPosition).getActivity().setPosition(_activities.get(newPosition).position);
		_activities.get(prevPosition).position = _activities.get(newPosition).position;
		_activities.get(newPosition).getActivity().setPosition(originalPosition);
		_activities.get(newPosition).position = originalPosition;

		SfaApp.getInstance().getDao(ActivitySfa.class).save(_activities.get(prevPosition).getActivity());
		SfaApp.getInstance().getDao(ActivitySfa.class).save(_activities.get(newPosition).getActivity());

		// The list order is swapped only after saving, so the displayed order matches the new
		// position numbers before the adapter refreshes.
		Collections.swap(_activities, newPosition, prevPosition);
		_adapterActivities.notifyDataSetChanged();
		return newPosition;
	}

	public static List<ActivitySfaListData> getDayActivities(boolean isDashboard, CustomerFilter customerFilter, UserDayInfoProxy dayInfo) {
		User currentUser = User.getCurrent();
		if (isDashboard) {
			// On the dashboard the area source comes from the customer filter: OWN mode uses
			// OccupiedAreas, any other mode AreasForCurrentUser; without a current user the user
			// id is null.
			ActivitySfaFilter activityFilter = ActivitySfaFilter.getForDay(dayInfo.getDate(), currentUser != null ? currentUser.getId() : null,
					ActivityAreaMode.OWN.equals(customerFilter.activityAreaMode) ? new OccupiedAreas() : new AreasForCurrentUser());

			List<ActivitySfaListData> activities = new ArrayList<>();

			try {

				for (ITenant tenant : SfaApp.getTenants()) {
					List<ActivitySfaListData> tenantActivities = ActivitySfaListData.getByFilter(activityFilter, tenant, dayInfo);
					// Customers matching the filter in the same tenant are collected into an id
					// set for constant-time lookup of each activity's customer.
					List<Customer> customers = ((CustomerDao) SfaApp.getInstance().getDao(Customer.class)).getByFilter(customerFilter, tenant);
					Set<UUID> customerIds = new HashSet<>();
					for (Customer customer : customers) {
						customerIds.add(customer.getId());
					}
					for (ActivitySfaListData activityListData : tenantActivities) {
						// An activity without a customer is always kept; otherwise, without a
						// scenario filter it is kept when its customer passes the customer filter,
						// and with a scenario filter only when its scenario matches, the customer
						// filter then being ignored.
						if (
								activityListData.customerId == null ||
										(customerFilter.scenarioId == null && customerIds.contains(activityListData.customerId)) || (customerFilter.scenarioId != null && customerFilter.scenarioId.equals(activityListData.scenarioId))
						)
							activities.add(activityListData);
					}
				}

				Collections.sort(activities, ActivitySfaListData.tourplanComparator);
				return activities;
			} catch (SQLException e) {
				// The checked SQLException is rethrown as Android's unchecked SQLException,
				// keeping only the message.
				throw new android.database.SQLException(e.getMessage());
			}
		} else {
			// Outside the dashboard the area mode comes from preferences and no customer filtering
			// is applied.
			ActivitySfaFilter activityFilter = ActivitySfaFilter.getForDay(dayInfo.getDate(), currentUser != null ? currentUser.getId() : null,
					SfaPreferences.getDefaultActivityAreaMode().equals(ActivityAreaMode.OWN) ? new OccupiedAreas() : new AreasForCurrentUser());

			List<ActivitySfaListData> activities = new ArrayList<>();

			for (ITenant tenant : SfaApp.getTenants()) {
				activities.addAll(ActivitySfaListData.getByFilter(activityFilter, tenant, dayInfo));
			}

			Collections.sort(activities, ActivitySfaListData.tourplanComparator);
			return activities;
		}

	}


	public static Intent createActivityRealizationIntent(Activity activity, ActivitySfa selectedActivity) {
		//Clear the entities cache before the realization starts
		((cz.solmetro.amber.Application) activity.getApplication()).getDaoManager().clearCache();

		Intent intent = new Intent(activity, RealizationActivity.class);

		// The sync flag is true only when the activity has a scenario definition with a sync type
		// for activity start.
		boolean syncOnActivityStarted = selectedActivity.getScenarioDefinition() != null && selectedActivity.getScenarioDefinition().getSyncTypeOnActivityStartedId() != null;
		Bundle extras = new Bundle();
		// The activity id travels under the plain key "id".
		extras.putSerializable("id", selectedActivity.getId());
		extras.putBoolean(SYNC_ON_ACTIVITY_STARTED, syncOnActivityStarted);

		intent.putExtras(extras);
		return intent;
	}

	public static boolean isAcquisitionActivityAllowed() {
		// Acquisition activities are allowed only while the acquisition visit type is in the
		// Active state.
		return ActivityType.getAcquisitionVisitType().getState().equals(EntityState.Active);
	}

	public static int getNumberOfStartedOrRealizedActivities(List<ActivitySfaListData> activities) {
		int count = 0;
		for (ActivitySfaListData activity : activities) {
			if(activity.state.equals(ActivityState.REALIZED) || activity.state.equals(ActivityState.STARTED)){
				count++;
			}
		}

		return count;
	}


	public static int getMaxPositionOfStartedOrRealizedActivity(List<ActivitySfaListData> activities) {
		// Starts at 0, so 0 is returned when no activity is started or realized, or when all such
		// positions are 0 or lower.
		int maxPosition = 0;
		for (ActivitySfaListData activity : activities) {
			if(activity.state.equals(ActivityState.REALIZED) || activity.state.equals(ActivityState.STARTED)){
				if(activity.position > maxPosition){
					maxPosition = activity.position;
				}
			}
		}
		return maxPosition;
	}
}
