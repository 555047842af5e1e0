/*
 * Defines the actions offered for a day and its activities, each with an icon, a label and an
 * isAvailable test. The test takes the shown day's proxy, an optional activity and the last day
 * proxy. The tests combine the start/end-day setting, the van-selling config, activity state, the
 * current user's permissions and a 14-day edit window. The static helpers share the day-open and
 * van-selling rules between the constants. Several tests run getLastOpenDayBefore, which queries
 * every tenant each time.
 */
package cz.solmetro.sfa.entities;

import java.util.List;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

public enum ActivityAction {

    START_DAY(R.drawable.ic_event_begin_black_36dp, R.string.start_day) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            // Offered only for today, for a day not yet started, and, under van selling, only when
            // no earlier day is left open.
            return Setting.useStartEndActivityActionToBeginDay() && SfaDate.getToday().equals(dayInfo.getDate()) && !dayInfo.hasStarted() && canStartDay(lastDayInfo);
        }
    },
    REALIZE(R.drawable.ic_play_circle_filled_black_36dp, R.string.activities_realize) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            // Requires an activity that is not cancelled or realized, dated today and inside the
            // edit window. Either the day must be open or the activity type must not require a
            // started workday, and the van-selling rules must pass. A STARTED activity may only be
            // realized by the user performing it or when no performer is set. The user needs full
            // or limited realization permission for the activity's area and tenant.
            return activity != null
                     && activity.getState() != ActivityState.CANCELLED
                     && activity.getState() != ActivityState.REALIZED
                     && activity.getRealizationDate().after(LIMIT_EDITABLE_DATE)
                     && (canRealizeVisit(lastDayInfo) || !activity.getType().getWorkdayMustBeStarted())
                     && canRealizeVisitByVanSelling(lastDayInfo)
                     && SfaDate.getToday().equals(activity.getRealizationDate())
                     && (activity.getState() != ActivityState.STARTED || activity.getPerformedById() == null || activity.getPerformedById().equals(User.getCurrentId()))
                     && (User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, activity.getAreaId(), activity.getTenant()) ||
                    		User.getCurrent().hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, activity.getAreaId(), activity.getTenant()));
        }
    },
    DISPLAY_ACTIVITY(R.drawable.ic_check_circle_black_36dp, R.string.activities_display) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return activity != null
                    && activity.getState() != ActivityState.CANCELLED
                    && activity.getState() != ActivityState.PLANNED
                    && !(REALIZE.isAvailable(dayInfo, activity, lastDayInfo))
                    && (activity.getState() != ActivityState.STARTED || activity.getPerformedById() == null || activity.getPerformedById().equals(User.getCurrentId()));
        }
    },
    DETAIL_ACTIVITY(R.drawable.ic_preview, R.string.activities_detail) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return false;
        }
    },
    CUSTOMER_DETAIL(R.drawable.customers_icon, R.string.customer) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return activity != null && activity.getCustomerId() != null;
        }
    },
    ADD(R.drawable.ic_add_circle_black_36dp, R.string.activities_add) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return dayInfo != null && dayInfo.getDate().after(LIMIT_EDITABLE_DATE);
        }
    },
    CANCEL(R.drawable.cancel_activity, R.string.activities_cancel) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            // When the start/end-day setting is off, the short-circuit means dayInfo is never
            // dereferenced here; when it is on, an ended day blocks cancelling.
            return (!Setting.useStartEndActivityActionToBeginDay() || !dayInfo.hasEnded())
            		&& activity != null
                    && activity.getState() != ActivityState.STARTED
                    && activity.getState() != ActivityState.CANCELLED
                    && activity.getState() != ActivityState.REALIZED
                    && activity.getRealizationDate().after(LIMIT_EDITABLE_DATE);
        }
    },
    END_DAY(R.drawable.ic_event_available_black_36dp, R.string.end_day) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
        	User currentUser = User.getCurrent();
        	if (currentUser == null) {
        		return false;
        	}
        	
    		boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();

        	// no other activity is running
        	if (vanSellingEnabled && canRealizeVisit(lastDayInfo) && canRealizeVisitByVanSelling(lastDayInfo)) {
	    		ActivitySfaFilter filter = ActivitySfaFilter.getForDay(SfaDate.getToday(), User.getCurrent().getId(), new AreasForCurrentUser());
	    		filter.state = ActivityState.STARTED;
	    		filter.performedById = User.getCurrent().getId();
	            List<ActivitySfa> activities = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter);
	            if (activities.size() > 0) {
	            	return false;
	            }
        	}
        	
            // Needs the start/end-day setting or van selling, and a day that has started but not
            // ended; dayInfo must be non-null.
            return (Setting.useStartEndActivityActionToBeginDay() || vanSellingEnabled)
            		&& dayInfo.hasStarted() && !dayInfo.hasEnded();
        }
    },
    END_PREVIOUS_DAY(R.drawable.ic_event_available_black_36dp, R.string.end_previous_day) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
    		boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
            if (vanSellingEnabled) {
                // Offered only under van selling, when an earlier day is still open so it can be
                // closed before today.
                UserDayInfoProxy lastOpenDay = UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday());
                return lastOpenDay != null && lastOpenDay.isOpen();
            }
            return false;
        }
    },
    CREATE_TRIP_TEMPLATE(R.drawable.create_trip_template,R.string.create_trip_template) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return (!Setting.useStartEndActivityActionToBeginDay() || !dayInfo.hasEnded())
                    && dayInfo.getDate().after(LIMIT_EDITABLE_DATE);
        }
    }, 
    DISPLAY_MAP(R.drawable.ic_action_map,R.string.map) {
        public boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo) {
            return Setting.isMapsEnabled() && dayInfo.getDate().after(LIMIT_EDITABLE_DATE);
        }
    }, 
    ;

    /**
     * Computed once when the enum class loads, so the limit does not move if the process outlives
     * midnight. Example: loaded on day D, the limit is D-14 and only later dates pass after().
     */
    private static final SfaDate LIMIT_EDITABLE_DATE = SfaDate.getToday().addDays(-14);
    private int iconResId;
    private int labelResId;

    private ActivityAction(int iconResId, int labelResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public abstract boolean isAvailable(UserDayInfoProxy dayInfo, ActivitySfa activity, UserDayInfoProxy lastDayInfo);

    /**
     * True when days need not be started, or when dayInfo exists and is open; a null dayInfo with
     * the setting on gives false.
     */
    public static boolean canRealizeVisit(UserDayInfo dayInfo) {
        return !Setting.useStartEndActivityActionToBeginDay() // day doesn't have to be started
                || dayInfo != null && dayInfo.isOpen();
    }

    /**
     * With van selling on, realizing needs no open day before today and a dayInfo that is null or
     * not ended. Example: yesterday left open gives false whatever today's state is.
     */
    public static boolean canRealizeVisitByVanSelling(UserDayInfo dayInfo) {
		boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        return !vanSellingEnabled // day doesn't have to be started
                || (UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday()) == null &&
                (dayInfo == null || !dayInfo.hasEnded()));
    }

    /**
     * The proxy overload applies the same rule as the UserDayInfo version above.
     */
    public static boolean canRealizeVisit(UserDayInfoProxy dayInfo) {
        return !Setting.useStartEndActivityActionToBeginDay() // day doesn't have to be started
                || dayInfo != null && dayInfo.isOpen();
    }

    /**
     * Same van-selling rule as the UserDayInfo overload, applied to a proxy.
     */
    public static boolean canRealizeVisitByVanSelling(UserDayInfoProxy dayInfo) {
		boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        return !vanSellingEnabled // day doesn't have to be started
                || (UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday()) == null &&
                (dayInfo == null || !dayInfo.hasEnded()));
    }

    /**
     * With van selling on, a day may start only when no earlier day is still open; without it,
     * starting is always allowed here.
     */
    public static boolean canStartDay(UserDayInfoProxy dayInfo) {
		boolean vanSellingEnabled = ((SfaApp)SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        return !vanSellingEnabled // day doesn't have to be started
                || UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday()) == null;
    }

}
