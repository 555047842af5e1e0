/*
 * Gathers what a day map needs: the current user's activities for one date across all tenants, and
 * the customers matching a filter that have no displayed activity that day. The constructor leaves
 * both lists empty, so load must run before the getters return anything. load queries the
 * customers, collects activities tenant by tenant, drops some activities, sorts the rest with the
 * tourplan comparator, and finally removes from the customer list every customer that still has an
 * activity. The getters return the lists themselves.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ActivityMapData {

    /**
     * {@link SfaDate} to use to load data.
     */
    private final SfaDate date;

    /**
     * {@link CustomerFilter} used to filtering of customers.
     */
    private final CustomerFilter filterData;

    /**
     * {@link List} of {@link ActivitySfaListData} loaded for {@link ActivityMapData#date}.
     */
    private List<ActivitySfaListData> activities;

    /**
     * {@link List} of {@link Customer} filtered by {@link ActivityMapData#filterData}.
     */
    private List<Customer> customers;

    public ActivityMapData(SfaDate date, CustomerFilter filterData) {
        this.date = date;
        this.filterData = filterData;
        this.activities = new ArrayList<>();
        this.customers = new ArrayList<>();
    }

    public List<ActivitySfaListData> getActivities() {
        return activities;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void load() throws SQLException {
        // A fresh list is used so that calling load again does not pile up activities from an
        // earlier run.
        activities = new ArrayList<>();
        CustomerDao customerDao = (CustomerDao)SfaApp.getInstance().getDao(Customer.class);
        customers = customerDao.getByFilter(filterData);
        
        ActivitySfaFilter filterActivity = ActivitySfaFilter.getForDay(date, User.getCurrentId(), null);
        for (ITenant tenant : SfaApp.getTenants()) {
            activities.addAll(ActivitySfaListData.getByFilter(filterActivity, tenant, UserDayInfoProxy.getOrCreate(date)));
        }

        Iterator<ActivitySfaListData> iterator = activities.iterator();
        while (iterator.hasNext()) {
            ActivitySfaListData activity = iterator.next();
            // if activity state is cancelled or if activity is not allowed to show in list we have to skip it
            if (ActivityState.CANCELLED.equals(activity.state) ||
                    (activity.excludedByScenario != null && activity.excludedByScenario || activity.excludedByScenario == null && activity.excludedByActivityType)) {
                iterator.remove();
                continue;
            }

            //scenario
            if (this.filterData.scenarioId != null) {
                if (!this.filterData.scenarioId.equals(activity.scenarioId)) {
                    iterator.remove();
                }
                continue; 
            }          
            //customer            
            if (activity.customerId != null) {
                boolean customerFound = false;
                Iterator<Customer> custIterator = customers.iterator();
                while (custIterator.hasNext()) {
                    Customer customer = custIterator.next();

                    if (customer.getId().equals(activity.customerId)) {
                        customerFound = true;
                        break;
                    }
                }
                if (!customerFound) {
                    iterator.remove();
                }
            }
            
        }
        // Sorting happens after filtering, so only the remaining activities are ordered.
        Collections.sort(activities, ActivitySfaListData.tourplanComparator);

        // remove customers that already have an activity
        for (ActivitySfaListData activitySfa : activities) {
            // List.remove matches through Customer.equals and does nothing when the customer is
            // absent. Because it runs after filtering, only customers of displayed activities
            // leave the list.
            customers.remove(activitySfa.getActivity().getCustomer());
        }

    }

}
