/*
 * Groups one UserDayInfo per tenant for a single date so the app can treat them as one workday.
 * getOrCreate queries each tenant from SfaApp.getAllTenants for an active info on that date and
 * creates and saves one where none exists. New records for a date reuse one id from a static
 * per-date cache, taken from an existing tenant's record when there is one. Getters read the first
 * tenant's info, while setters and day actions go to every info, and save() writes them all
 * through the UserDayInfo dao. getLastOpenDayBefore and getDayForEnd find an earlier started,
 * unended day and wrap it in a fresh proxy.
 */
package cz.solmetro.sfa.data;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.UserDayInfoFormMode;
import cz.solmetro.sfa.filters.UserDayInfoFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Comprises all UserDays that belong to selected day. All of them are handled from here
 */
public class UserDayInfoProxy {
    /**
     * Static cache from date.toLong() to the id given to newly created infos, shared by all
     * proxies until clear() replaces it.
     */
    private static Map<Long, UUID> _newInfosUids = new HashMap<Long, UUID>();
    SfaDate _date;
    /**
     * One info per tenant, in getAllTenants order, filled by getOrCreate; the getters below call
     * size() on it directly, so they need a proxy built by getOrCreate.
     */
    List<UserDayInfo> _infos = null;

    /**
     * Returns the cached id for the date, or else the id of the first active info found for that
     * date in any tenant, or else a random UUID. Example: tenant A has an info with id X and
     * tenant B has none, so B's new info also gets X.
     */
    private static UUID getNewInfoUuid(SfaDate date, ITenant selectedTenant) {
        UUID result = _newInfosUids.get(date.toLong());
        if (result == null) {
            for (ITenant t : SfaApp.getAllTenants()) {
                UserDayInfoFilter filter = new UserDayInfoFilter();
                filter.date = date;
                filter.state = EntityState.Active;
                // Only one row is needed, because singleOrNull only has to tell whether a record
                // exists.
                filter.limitRows = 1L;
                UserDayInfo info = new EntityCollection<UserDayInfo>(t, SfaApp.getInstance().getDao(UserDayInfo.class), filter).singleOrNull();
                if (info != null) {
                    result = info.getId();
                    break;
                }
            }
            if (result == null) {
                result = UUID.randomUUID();
            }
            // Both found and random ids are cached, so later calls for the same date return the
            // same UUID without querying again.
            _newInfosUids.put(date.toLong(), result);
        }

        return result;
    }

    /**
     * Dropping the map makes the next getNewInfoUuid call scan the tenants again instead of
     * reusing an id chosen earlier.
     */
    public static void clear() {
        _newInfosUids = new HashMap<Long, UUID>();
    }

    public SfaDate getDate() {
        return _date;
    }

    /**
     * Always builds a new proxy, and writes missing tenant records at once, so even a read-only
     * call can insert rows.
     */
    public static UserDayInfoProxy getOrCreate(SfaDate date) {
        UserDayInfoProxy result = new UserDayInfoProxy();
        result._date = date;
        result._infos = new ArrayList<>();
        UserDayInfo info = null;
        for (ITenant t : SfaApp.getAllTenants()) {
            UserDayInfoFilter filter = new UserDayInfoFilter();
            filter.date = date;
            filter.state = EntityState.Active;
            filter.limitRows = 1L;
            info = new EntityCollection<UserDayInfo>(t, SfaApp.getInstance().getDao(UserDayInfo.class), filter).singleOrNull();

            if (info == null) {
                info = new UserDayInfo(date);
                info.setId(getNewInfoUuid(date, t));
                // The new entity is bound to tenant t's database before save(), so it is written
                // there and not to another tenant's store.
                info.setDb(DbAdapter.getInstance().getDb(t));
                info.save();
            }
            // The tenant is set on found and new infos alike, because getDayInfo, save() and the
            // log lines read it.
            info.setTenant(t);
            Log.i("UserDay", "UserDayInfoProxy.gotOrcreated(" + info.getTenant().getName() + "/" + info.getId().toString() + "/" + info.getDate().toString() + ")");
            result._infos.add(info);
        }
        return result;
    }

    public void ensureLoaded() {

    }

    // Access to single partner only
    public boolean hasStarted() {
        if (_infos.size() == 0) {
            return false;
        }
        // Reports the first tenant's info only, on the assumption that every info for the date
        // holds the same start state.
        return _infos.get(0).hasStarted();
    }

    /**
     * A proxy whose _infos was never filled writes nothing here; otherwise each info is saved
     * through the dao, with a log line per tenant.
     */
    public void save() {
        if (_infos != null) {
            for (UserDayInfo info : _infos) {
                Log.i("UserDay", "UserDayInfoProxy.save(" + info.getTenant().getName() + "/" + info.getId().toString() + ")");
                SfaApp.getInstance().getDao(UserDayInfo.class).save(info);
            }
        }
    }

    /**
     * Matches by tenant id, skips infos without a tenant and returns null when no tenant matches;
     * t itself must not be null.
     */
    public UserDayInfo getDayInfo(ITenant t) {
        for (UserDayInfo info : _infos) {
            if (info.getTenant() != null && t.getId().equals(info.getTenant().getId())) {
                return info;
            }
        }

        return null;
    }

    public LocationSourceType getInitialLocationType() {
        if (_infos.size() == 0) {
            return LocationSourceType.NOT_SET;
        }
        return _infos.get(0).getInitialLocationType();
    }

    public LocationSourceType getEndLocationType() {
        if (_infos.size() == 0) {
            return LocationSourceType.NOT_SET;
        }
        return _infos.get(0).getEndLocationType();
    }

    /**
     * The same location and mode go to every tenant's info; nothing is saved until save() is
     * called.
     */
    public void setLocation(LocationManager lm, Location location, UserDayInfoFormMode mode) {
        for (UserDayInfo info : _infos) {
            info.setLocation(lm, location, mode);
        }
    }

    public Date getBeginTime() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getBeginTime();
    }

    public void setBeginTime(Date beginTime) {
        if (_infos.size() == 0) {
            return;
        }

        // The empty check above only returns early; an empty loop would do nothing anyway.
        for (UserDayInfo info : _infos) {
            info.setBeginTime(beginTime);
        }
    }

    public Object getEndTime() {
        if (_infos.size() == 0) {
            return LocationSourceType.NOT_SET;
        }
        return _infos.get(0).getEndTime();
    }

    /**
     * Every tenant's info is finished with the same date, and this method does not call save().
     */
    public void finishDay(Date date) {
        for (UserDayInfo info : _infos) {
            info.finishDay(date);
        }
    }

    public boolean hasEnded() {
        if (_infos.size() == 0) {
            return false;
        }
        return _infos.get(0).hasEnded();
    }

    public boolean isOpen() {
        if (_infos.size() == 0) {
            return false;
        }
        return _infos.get(0).isOpen();
    }

    public void setEndLatitude(SfaDecimal endLatitude) {
        if (_infos.size() == 0) {
            return;
        }

        for (UserDayInfo info : _infos) {
            info.setEndLatitude(endLatitude);
        }
    }

    public void setEndLongitude(SfaDecimal endLongitude) {
        if (_infos.size() == 0) {
            return;
        }

        for (UserDayInfo info : _infos) {
            info.setEndLongitude(endLongitude);
        }
    }

    public void setEndLocationType(LocationSourceType endLocationType) {
        if (_infos.size() == 0) {
            return;
        }

        for (UserDayInfo info : _infos) {
            info.setEndLocationType(endLocationType);
        }
    }

    public void setEndIsGpsActive(Boolean endIsGpsActive) {
        if (_infos.size() == 0) {
            return;
        }

        for (UserDayInfo info : _infos) {
            info.setEndIsGpsActive(endIsGpsActive);
        }
    }

    public void setEndLocationAccuracy(SfaDecimal endLocationAccuracy) {
        if (_infos.size() == 0) {
            return;
        }

        for (UserDayInfo info : _infos) {
            info.setEndLocationAccuracy(endLocationAccuracy);
        }
    }

    public SfaDecimal getInitialLatitude() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getInitialLatitude();
    }

    public SfaDecimal getInitialLongitude() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getInitialLongitude();
    }

    public SfaDecimal getEndLatitude() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getEndLatitude();
    }

    public Boolean getInitialIsGpsActive() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getInitialIsGpsActive();
    }

    public SfaDecimal getInitialLocationAccuracy() {
        if (_infos.size() == 0) {
            return null;
        }
        return _infos.get(0).getInitialLocationAccuracy();
    }

    /**
     * Each call builds a new proxy for today, so results are not shared between callers.
     */
    public static UserDayInfoProxy getTodayInfo() {
        return getOrCreate(SfaDate.getToday());
    }

    /**
     * Looks for a started, unended day before this proxy's date, not before today.
     */
    public UserDayInfoProxy getPreviousDayInfo() {
        UserDayInfoProxy dayInfo = UserDayInfoProxy.getLastOpenDayBefore(this.getDate());
        return dayInfo;
    }

    /**
     * With van selling on, an open earlier day takes precedence, so the user must close it before
     * today. Otherwise this proxy is returned only if it is open and either the start/end-day
     * setting or van selling applies; else null.
     */
    public UserDayInfoProxy getDayForEnd() {
        UserDayInfoProxy dayInfo;
        boolean vanSellingEnabled = ((SfaApp) SfaApp.getInstance()).getSfaConfig().isVanSellingEnabled();
        boolean useDayVanSelling = false;

        if (vanSellingEnabled) {
            dayInfo = UserDayInfoProxy.getLastOpenDayBefore(SfaDate.getToday());
            useDayVanSelling = dayInfo != null && dayInfo.isOpen();
            if (useDayVanSelling) {
                return dayInfo;
            }
        }

        if (this.isOpen() && (Setting.useStartEndActivityActionToBeginDay() || vanSellingEnabled)) {
            return this;
        }

        return null;
    }

    /**
     * For each tenant in turn, loads its single top row under the filter below. The first tenant
     * whose top row has not ended yields a full proxy for that row's date. Only that top row is
     * checked per tenant. Example: tenant A's top row has ended, and B's top row from two days ago
     * has not, so the proxy for that date is returned and getOrCreate adds a record for A if it
     * lacks one.
     */
    public static UserDayInfoProxy getLastOpenDayBefore(SfaDate dateTo) {
        for (ITenant t : SfaApp.getAllTenants()) {
            UserDayInfoFilter filter = new UserDayInfoFilter();
            filter.state = EntityState.Active;
            filter.lessThanDateTo = dateTo;
            filter.sorting = UserDayInfoFilter.getSortByDateDesc();
            // Only days whose begin time is set count, so days that exist but were never started
            // are ignored.
            filter.isBeginTimeNull = false;
            filter.limitRows = 1L;

            List<UserDayInfo> dayInfos = SfaApp.getInstance().getDao(UserDayInfo.class).getByFilter(filter, t);
            if (dayInfos.size() > 0 && !dayInfos.get(0).hasEnded()) {
                // Wraps the date in a full proxy so the caller sees every tenant's record, not
                // just this tenant's.
                return UserDayInfoProxy.getOrCreate(dayInfos.get(0).getDate());
            }
        }
        return null;
    }

    /**
     * As with the other getters, only the first tenant's value is read, and null is returned when
     * there are no infos.
     */
    public SfaDecimal getPlannedInitialLatitude() {
        return _infos.size() == 0 ? null : _infos.get(0).getPlannedInitialLatitude();
    }

    /**
     * There is no empty guard, but an empty list makes the loop a no-op, as in the other
     * planned-coordinate setters.
     */
    public void setPlannedInitialLatitude(SfaDecimal plannedInitialLatitude) {
        for (UserDayInfo info : _infos) {
            info.setPlannedInitialLatitude(plannedInitialLatitude);
        }
    }

    public SfaDecimal getPlannedInitialLongitude() {
        return _infos.size() == 0 ? null : _infos.get(0).getPlannedInitialLongitude();
    }

    public void setPlannedInitialLongitude(SfaDecimal plannedInitialLongitude) {
        for (UserDayInfo info : _infos) {
            info.setPlannedInitialLongitude(plannedInitialLongitude);
        }
    }

    public SfaDecimal getPlannedEndLatitude() {
        return _infos.size() == 0 ? null : _infos.get(0).getPlannedEndLatitude();
    }

    public void setPlannedEndLatitude(SfaDecimal plannedEndLatitude) {
        for (UserDayInfo info : _infos) {
            info.setPlannedEndLatitude(plannedEndLatitude);
        }
    }

    public SfaDecimal getPlannedEndLongitude() {
        return _infos.size() == 0 ? null : _infos.get(0).getPlannedEndLongitude();
    }

    public void setPlannedEndLongitude(SfaDecimal plannedEndLongitude) {
        for (UserDayInfo info : _infos) {
            info.setPlannedEndLongitude(plannedEndLongitude);
        }
    }

}
