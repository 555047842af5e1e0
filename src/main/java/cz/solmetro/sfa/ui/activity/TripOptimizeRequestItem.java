/*
 * Describes one stop of a route to optimize: an id, a display name, coordinates, a service
 * duration, the time windows when it may be visited and a flag for the initial waypoint. Items
 * built from customers and activities are serialized by flexjson through the annotated getters
 * into the optimization request, while items read back from a response carry only id and
 * coordinates. infoWindow picks the time windows from an activity's planned time, its requested
 * window or the customer's service period for the weekday. createTimeWindowInfos validates that
 * service period and falls back to the whole-day window 0 to 2400.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ServicePeriod;
import cz.solmetro.sfa.entities.WeekDay;

import flexjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TripOptimizeRequestItem {
    /**
     * The include flag on each getter puts that property into the flexjson-serialized request.
     */
    @JSON(include = true)
    public UUID getId(){
        return _id;
    }

    @JSON(include = true)
    public String getEntityName(){
        return _entityName;
    }

    @JSON(include = true)
    public Double getLatitude(){
        return _latitude;
    }

    @JSON(include = true)
    public Double getLongitude(){
        return _longitude;
    }

    @JSON(include = true)
    public Integer getServiceTime(){
        return _serviceTime;
    }

    @JSON(include = true)
    public TimeWindowInfo[] getTimeWindowInfos(){
        return _timeWindowInfos;
    }

    @JSON(include = true)
    public boolean getIsInitialWaypoint(){
        return _isInitialWaypoint;
    }


    private UUID _id;
    private String _entityName;
    private Double _latitude;
    private Double _longitude;
    public Integer _serviceTime;//in minutes
    public TimeWindowInfo[] _timeWindowInfos;
    private boolean _isInitialWaypoint;

    /**
     * Leaves every field null, and the initial-waypoint flag false.
     */
    public TripOptimizeRequestItem(){}

    /**
     * Entity name is null when date is null, and infoWindow then falls back to the whole-day
     * window when the activity gives no time window. Customer coordinates must be non-null.
     */
    public TripOptimizeRequestItem(UUID id, Customer customer, SfaDate date, Integer serviceTime, ActivitySfa activity)
    {
        // The name is built as name, " - ", code, ", " and the formatted date, e.g. name Alpha and
        // code 12 give "Alpha - 12, " followed by the date. The windows come from infoWindow with
        // the same serviceTime, and such an item is never the initial waypoint.
        this(id,
                date == null ? null :
                        customer.getName() + " - " +
                        customer.getCode() + ", " +
                        date.toStringFormatted(), Double.valueOf(customer.getLatitude().doubleValue()), Double.valueOf(customer.getLongitude().doubleValue()), serviceTime, infoWindow(customer, activity, date, serviceTime), false);
    }

    public TripOptimizeRequestItem(UUID id, String entityName, Double latitude, Double longitude, Integer serviceTime, TimeWindowInfo[] timeWindowInfos, boolean isInitialWaypoint)
    {
        _id = id;
        _entityName = entityName;
        _latitude = latitude;
        _longitude = longitude;
        _serviceTime = serviceTime;
        _timeWindowInfos = timeWindowInfos;
        _isInitialWaypoint = isInitialWaypoint;
    }

    /**
     * Reads only Id, Latitude and Longitude, so name, service time and windows stay null. A
     * JSONException is printed and swallowed, which leaves the failing field and every field after
     * it null.
     */
    public TripOptimizeRequestItem(JSONObject item) {
        try {
            _id = JsonUtility.GetUUID(item, "Id", true);
            _latitude = JsonUtility.GetDouble(item, "Latitude", true);
            _longitude = JsonUtility.GetDouble(item, "Longitude", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Precedence is planned date-time, then requested window, then the customer's service period;
     * when none of these applies the result is null.
     */
    public static TimeWindowInfo[] infoWindow(Customer customer, ActivitySfa activity, SfaDate date, Integer serviceTime)
    {
        if(activity != null && activity.getPlannedDateTime() != null)
        {
            // A planned activity gets one window that starts at its planned time and ends
            // serviceTime minutes later, or at the same time when serviceTime is null.
            int leftBound = new SfaTime(activity.getPlannedDateTime()).toInt();
            int rightBound = new SfaTime(leftBound).addMinutes(serviceTime == null ? 0 : serviceTime.intValue()).toInt();

            return new TimeWindowInfo[] {new TimeWindowInfo(leftBound, rightBound) };
        }

        if(activity != null && (activity.getRequestedTimeWindowBegin() != null || activity.getRequestedTimeWindowEnd() != null))
        {
            // Only one end needs to be set: a missing begin becomes 0 and a missing end 2400, e.g.
            // an end of 1500 alone gives the window 0 to 1500.
            return new TimeWindowInfo[] { new TimeWindowInfo(activity.getRequestedTimeWindowBegin() == null ? 0 : activity.getRequestedTimeWindowBegin().intValue(), activity.getRequestedTimeWindowEnd() == null ? 2400 : activity.getRequestedTimeWindowEnd().intValue())};
        }

        if(customer != null)
        {
            // A null date skips the weekday lookup and passes null, which yields the whole-day
            // window.
            return createTimeWindowInfos(date == null ? null : customer.getServicePeriod(WeekDay.forDate(date.toDate())));
        }

        return null;
    }

    //TODO: Checks? Exceptions
    public static TimeWindowInfo[] createTimeWindowInfos(ServicePeriod servicePeriod)
    {
        boolean isValidServicePeriod;
        boolean hasSecondPeriod;
        int leftBound1 = 0, rightBound1 = 0, leftBound2 = 0, rightBound2 = 0;

        // A period is valid only when From1 < To2, when To1, if set, lies strictly between From1
        // and To2 and before From2, and when From2, if set, lies strictly between From1 and To2.
        if(servicePeriod == null)
            isValidServicePeriod = hasSecondPeriod = false;
        else {
            // Missing outer bounds widen to 0 and 2400, while To1 and From2 stay null because they
            // decide whether there is a second window.
            SfaDecimal visitFrom1 = servicePeriod.getVisitFrom1() == null ? SfaDecimal.ZERO : servicePeriod.getVisitFrom1();
            SfaDecimal visitTo2 = servicePeriod.getVisitTo2() == null ? new SfaDecimal(2400) : servicePeriod.getVisitTo2();
            SfaDecimal visitTo1 = servicePeriod.getVisitTo1();
            SfaDecimal visitFrom2 = servicePeriod.getVisitFrom2();

            //From > To
            isValidServicePeriod = visitFrom1.moreOrEqualThan(visitTo2) ? false : true;

            //If to1 < from2 && == < TODO: from2 is null ale to1 je naplneny, nevim co s tim
            if (visitTo1 != null &&
                    (   visitTo1.lessOrEqualThan(visitFrom1) ||
                            visitTo1.moreOrEqualThan(visitTo2) ||
                            (visitFrom2 != null && visitTo1.moreOrEqualThan(visitFrom2))
                    )
            )
                isValidServicePeriod = false;

            //If from2 is set
            if (visitFrom2 != null){
                // From2 >= From
                //TODO: Should From2 be >= remove?
                if (visitFrom2.lessOrEqualThan(visitFrom1) ||
                        //To >= From2
                        visitFrom2.moreOrEqualThan(visitTo2)
                )
                    isValidServicePeriod = false;
            }

            if(isValidServicePeriod) {
                // From1 and To2 were defaulted above, so this branch is taken exactly when To1 and
                // From2 are both set, e.g. 800, 1200, 1300, 1700 give windows 800 to 1200 and 1300
                // to 1700.
                if (visitFrom1 != null && visitTo1 != null && visitFrom2 != null && visitTo2 != null) {
                    hasSecondPeriod = true;
                    leftBound1 = visitFrom1.intValue();
                    rightBound1 = visitTo1.intValue();
                    leftBound2 = visitFrom2.intValue();
                    rightBound2 = visitTo2.intValue();
                } else if (visitFrom1 != null && visitTo2 != null && (visitFrom2 == null || visitTo1 == null)) {
                    hasSecondPeriod = false;
                    leftBound1 = visitFrom1.intValue();
                    rightBound1 = visitTo2.intValue();
                    leftBound2 = rightBound2 = 0;
                }
                else
                    isValidServicePeriod = hasSecondPeriod = false;
            }
            else
                isValidServicePeriod = hasSecondPeriod = false;
        }

        // An invalid or absent period becomes the single whole-day window, e.g. From1 1700 with
        // To2 800 fails the first check and yields 0 to 2400.
        if(!isValidServicePeriod){
            leftBound1 = leftBound2 = 0;
            rightBound1 = rightBound2 = 2400;
        }

        // Forcing the flag false here means a second window is added only for a valid period.
        hasSecondPeriod = isValidServicePeriod ? hasSecondPeriod : false;

        List<TimeWindowInfo> result = new ArrayList<TimeWindowInfo>();
        result.add(new TimeWindowInfo(leftBound1, rightBound1));
        if(hasSecondPeriod)
            result.add(new TimeWindowInfo(leftBound2, rightBound2));

        return result.toArray(new TimeWindowInfo[0]);
    }
}
