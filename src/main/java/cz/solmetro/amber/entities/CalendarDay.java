/*
 * Maps one persisted calendar row per date and country, holding the date's position in the year,
 * per-period work-day counters, and work-day and holiday flags. Values arrive only through
 * updateFromJson or updateProperties, which overwrite every column at once; the getters just hand
 * back what was stored. The nested Fields class supplies the table and column names that the
 * ORMLite annotations use, so renaming a constant there changes the mapped schema. getCountry is
 * the only getter that reaches the database, loading the related Country through its DAO.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CalendarDay.Fields.TABLE_NAME)
public class CalendarDay extends SfaEntity
{
	/**
	 * Serialization version tag; it matters only when instances are serialized and should change
	 * if a field change makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored through the custom SfaDateType persister rather than a built-in ORMLite type, so
	 * reading and writing this column depends on that class's format.
	 */
	@DatabaseField(columnName = Fields.CALENDAR_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate _calendarDate;

	/**
	 * Every column in this class is declared canBeNull = false, so saving an instance with any of
	 * these fields still null fails in the database instead of storing a null.
	 */
	@DatabaseField(columnName = Fields.COUNTRY_ID, canBeNull = false)
	private UUID _countryId;

	@DatabaseField(columnName = Fields.DAY_IN_YEAR, canBeNull = false)
	private Integer _dayInYear;

	@DatabaseField(columnName = Fields.WEEK_IN_YEAR, canBeNull = false)
	private Integer _weekInYear;

	@DatabaseField(columnName = Fields.WEEK_IN_MONTH, canBeNull = false)
	private Integer _weekInMonth;

	@DatabaseField(columnName = Fields.MONTH_IN_YEAR, canBeNull = false)
	private Integer _monthInYear;

	@DatabaseField(columnName = Fields.QUARTER_IN_YEAR, canBeNull = false)
	private Integer _quarterInYear;

	@DatabaseField(columnName = Fields.HALF_IN_YEAR, canBeNull = false)
	private Integer _halfInYear;

	/**
	 * Twelve work-day counters follow, three per period (month, quarter, half, year): a total, a
	 * cumulative value and a to-go value. Each is kept exactly as received, and none is derived or
	 * checked against the others here.
	 */
	@DatabaseField(columnName = Fields.WORK_DAYS_IN_MONTH, canBeNull = false)
	private Integer _workDaysInMonth;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_MONTH_CUMULATIVE, canBeNull = false)
	private Integer _workDaysInMonthCumulative;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_MONTH_TO_GO, canBeNull = false)
	private Integer _workDaysInMonthToGo;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_QUARTER, canBeNull = false)
	private Integer _workDaysInQuarter;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_QUARTER_CUMULATIVE, canBeNull = false)
	private Integer _workDaysInQuarterCumulative;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_QUARTER_TO_GO, canBeNull = false)
	private Integer _workDaysInQuarterToGo;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_HALF, canBeNull = false)
	private Integer _workDaysInHalf;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_HALF_CUMULATIVE, canBeNull = false)
	private Integer _workDaysInHalfCumulative;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_HALF_TO_GO, canBeNull = false)
	private Integer _workDaysInHalfToGo;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_YEAR, canBeNull = false)
	private Integer _workDaysInYear;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_YEAR_CUMULATIVE, canBeNull = false)
	private Integer _workDaysInYearCumulative;

	@DatabaseField(columnName = Fields.WORK_DAYS_IN_YEAR_TO_GO, canBeNull = false)
	private Integer _workDaysInYearToGo;

	/**
	 * The two flags are stored independently; nothing in this class derives one from the other or
	 * checks that they agree.
	 */
	@DatabaseField(columnName = Fields.IS_WORK_DAY, canBeNull = false)
	private Boolean _isWorkDay;

	@DatabaseField(columnName = Fields.IS_HOLIDAY, canBeNull = false)
	private Boolean _isHoliday;

	/**
	 * Non-null like the rest, so a row for a day that isn't a holiday still needs some string
	 * value here before it can be saved.
	 */
	@DatabaseField(columnName = Fields.HOLIDAY_NAME, canBeNull = false)
	private String _holidayName;

	public SfaDate getCalendarDate()
	{
		return _calendarDate;
	}

	public UUID getCountryId()
	{
		return _countryId;
	}

	/**
	 * Performs a DAO load on every call with no caching, unlike the lists in Chair, so a caller
	 * that needs the country repeatedly should keep the result.
	 */
	public Country getCountry()
	{
		return getDao(Country.class).load(_countryId);
	}

	public Integer getDayInYear()
	{
		return _dayInYear;
	}

	public Integer getWeekInYear()
	{
		return _weekInYear;
	}

	public Integer getWeekInMonth()
	{
		return _weekInMonth;
	}

	public Integer getMonthInYear()
	{
		return _monthInYear;
	}

	public Integer getQuarterInYear()
	{
		return _quarterInYear;
	}

	public Integer getHalfInYear()
	{
		return _halfInYear;
	}

	public Integer getWorkDaysInMonth()
	{
		return _workDaysInMonth;
	}

	public Integer getWorkDaysInMonthCumulative()
	{
		return _workDaysInMonthCumulative;
	}

	public Integer getWorkDaysInMonthToGo()
	{
		return _workDaysInMonthToGo;
	}

	public Integer getWorkDaysInQuarter()
	{
		return _workDaysInQuarter;
	}

	public Integer getWorkDaysInQuarterCumulative()
	{
		return _workDaysInQuarterCumulative;
	}

	public Integer getWorkDaysInQuarterToGo()
	{
		return _workDaysInQuarterToGo;
	}

	public Integer getWorkDaysInHalf()
	{
		return _workDaysInHalf;
	}

	public Integer getWorkDaysInHalfCumulative()
	{
		return _workDaysInHalfCumulative;
	}

	public Integer getWorkDaysInHalfToGo()
	{
		return _workDaysInHalfToGo;
	}

	public Integer getWorkDaysInYear()
	{
		return _workDaysInYear;
	}

	public Integer getWorkDaysInYearCumulative()
	{
		return _workDaysInYearCumulative;
	}

	public Integer getWorkDaysInYearToGo()
	{
		return _workDaysInYearToGo;
	}

	public Boolean getIsWorkDay()
	{
		return _isWorkDay;
	}

	public Boolean getIsHoliday()
	{
		return _isHoliday;
	}

	public String getHolidayName()
	{
		return _holidayName;
	}

	/**
	 * Sets the id from the "Id" key, then reads every other value from the JSON key that matches
	 * its field name in PascalCase and hands them to updateProperties. Twenty of the arguments are
	 * Integer or Boolean, so swapping two of them still compiles and silently stores a value in
	 * the wrong column; keep this list in the same order as the parameters of updateProperties.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(
				JsonUtility.GetSfaDate(json, "CalendarDate", false),
				JsonUtility.GetUUID(json, "CountryId", false),
				JsonUtility.GetInteger(json, "DayInYear", false),
				JsonUtility.GetInteger(json, "WeekInYear", false),
				JsonUtility.GetInteger(json, "WeekInMonth", false),
				JsonUtility.GetInteger(json, "MonthInYear", false),
				JsonUtility.GetInteger(json, "QuarterInYear", false),
				JsonUtility.GetInteger(json, "HalfInYear", false),
				JsonUtility.GetInteger(json, "WorkDaysInMonth", false),
				JsonUtility.GetInteger(json, "WorkDaysInMonthCumulative", false),
				JsonUtility.GetInteger(json, "WorkDaysInMonthToGo", false),
				JsonUtility.GetInteger(json, "WorkDaysInQuarter", false),
				JsonUtility.GetInteger(json, "WorkDaysInQuarterCumulative", false),
				JsonUtility.GetInteger(json, "WorkDaysInQuarterToGo", false),
				JsonUtility.GetInteger(json, "WorkDaysInHalf", false),
				JsonUtility.GetInteger(json, "WorkDaysInHalfCumulative", false),
				JsonUtility.GetInteger(json, "WorkDaysInHalfToGo", false),
				JsonUtility.GetInteger(json, "WorkDaysInYear", false),
				JsonUtility.GetInteger(json, "WorkDaysInYearCumulative", false),
				JsonUtility.GetInteger(json, "WorkDaysInYearToGo", false),
				JsonUtility.GetBoolean(json, "IsWorkDay", false),
				JsonUtility.GetBoolean(json, "IsHoliday", false),
				JsonUtility.GetString(json, "HolidayName", false));
	}

	/**
	 * Overwrites all twenty-three columns in one call with no validation or range check. It only
	 * assigns fields, so nothing reaches the database until a DAO saves the entity.
	 */
	public void updateProperties(
			SfaDate calendarDate,
			UUID countryId,
			Integer dayInYear,
			Integer weekInYear,
			Integer weekInMonth,
			Integer monthInYear,
			Integer quarterInYear,
			Integer halfInYear,
			Integer workDaysInMonth,
			Integer workDaysInMonthCumulative,
			Integer workDaysInMonthToGo,
			Integer workDaysInQuarter,
			Integer workDaysInQuarterCumulative,
			Integer workDaysInQuarterToGo,
			Integer workDaysInHalf,
			Integer workDaysInHalfCumulative,
			Integer workDaysInHalfToGo,
			Integer workDaysInYear,
			Integer workDaysInYearCumulative,
			Integer workDaysInYearToGo,
			Boolean isWorkDay,
			Boolean isHoliday,
			String holidayName)
	{

		_calendarDate = calendarDate;
		_countryId = countryId;
		_dayInYear = dayInYear;
		_weekInYear = weekInYear;
		_weekInMonth = weekInMonth;
		_monthInYear = monthInYear;
		_quarterInYear = quarterInYear;
		_halfInYear = halfInYear;
		_workDaysInMonth = workDaysInMonth;
		_workDaysInMonthCumulative = workDaysInMonthCumulative;
		_workDaysInMonthToGo = workDaysInMonthToGo;
		_workDaysInQuarter = workDaysInQuarter;
		_workDaysInQuarterCumulative = workDaysInQuarterCumulative;
		_workDaysInQuarterToGo = workDaysInQuarterToGo;
		_workDaysInHalf = workDaysInHalf;
		_workDaysInHalfCumulative = workDaysInHalfCumulative;
		_workDaysInHalfToGo = workDaysInHalfToGo;
		_workDaysInYear = workDaysInYear;
		_workDaysInYearCumulative = workDaysInYearCumulative;
		_workDaysInYearToGo = workDaysInYearToGo;
		_isWorkDay = isWorkDay;
		_isHoliday = isHoliday;
		_holidayName = holidayName;
	}

	/**
	 * Extends SfaEntity.Fields so the base entity's column names are also reachable through
	 * CalendarDay.Fields. The annotations above take their column names from these constants.
	 */
	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblCalendarDay";
		public static final String CALENDAR_DATE = "calendar_date";
		public static final String COUNTRY_ID = "country_id";
		public static final String DAY_IN_YEAR = "day_in_year";
		public static final String WEEK_IN_YEAR = "week_in_year";
		public static final String WEEK_IN_MONTH = "week_in_month";
		public static final String MONTH_IN_YEAR = "month_in_year";
		public static final String QUARTER_IN_YEAR = "quarter_in_year";
		public static final String HALF_IN_YEAR = "half_in_year";
		public static final String WORK_DAYS_IN_MONTH = "work_days_in_month";
		public static final String WORK_DAYS_IN_MONTH_CUMULATIVE = "work_days_in_month_cumulative";
		public static final String WORK_DAYS_IN_MONTH_TO_GO = "work_days_in_month_to_go";
		public static final String WORK_DAYS_IN_QUARTER = "work_days_in_quarter";
		public static final String WORK_DAYS_IN_QUARTER_CUMULATIVE = "work_days_in_quarter_cumulative";
		public static final String WORK_DAYS_IN_QUARTER_TO_GO = "work_days_in_quarter_to_go";
		public static final String WORK_DAYS_IN_HALF = "work_days_in_half";
		public static final String WORK_DAYS_IN_HALF_CUMULATIVE = "work_days_in_half_cumulative";
		public static final String WORK_DAYS_IN_HALF_TO_GO = "work_days_in_half_to_go";
		public static final String WORK_DAYS_IN_YEAR = "work_days_in_year";
		public static final String WORK_DAYS_IN_YEAR_CUMULATIVE = "work_days_in_year_cumulative";
		public static final String WORK_DAYS_IN_YEAR_TO_GO = "work_days_in_year_to_go";
		public static final String IS_WORK_DAY = "is_work_day";
		public static final String IS_HOLIDAY = "is_holiday";
		public static final String HOLIDAY_NAME = "holiday_name";
	}
}
