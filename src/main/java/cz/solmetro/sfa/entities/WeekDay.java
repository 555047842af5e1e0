/*
 * Lists the week days with a stored character code, a display string resource, an allowed flag and
 * a sort position, plus a NOT_SET entry. The codes '0' to '6' follow Calendar.DAY_OF_WEEK minus
 * one. The positions put Monday first and Sunday last. getAllowed collects every day except
 * NOT_SET into a WeekDayCollection sorted by position. forDate maps a Date to its day.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.util.Calendar;
import java.util.Date;

public enum WeekDay implements ISfaEnum, IContextNameProvider {
    NOT_SET('-', R.string._none_, false, 0),
    /**
     * Sunday has code '0' but position 7, so it sorts after Saturday.
     */
    SUNDAY('0', R.string.sunday, true, 7),
    MONDAY('1', R.string.monday, true, 1),
    TUESDAY('2', R.string.tuesday, true, 2),
    WEDNESDAY('3', R.string.wednesday, true, 3),
    THURSDAY('4', R.string.thursday, true, 4),
    FRIDAY('5', R.string.friday, true, 5),
    SATURDAY('6', R.string.saturday, true, 6);


    private char _value;
    private int _resourceId;
    private boolean _allowed;
    private int _position;

    WeekDay(char value, int resourceId, boolean allowed, int position) {
        _value = value;
        _resourceId = resourceId;
        _allowed = allowed;
        _position = position;
    }

    @Override
    public char getValue() {
        return _value;
    }

    public int getResourceId() {
        return _resourceId;
    }

    public boolean isAllowed() {
        return _allowed;
    }

    public int getPosition() {
        return _position;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

    public static WeekDayCollection getAllowed() {
        WeekDayCollection weekDays = new WeekDayCollection();
        for (WeekDay weekDay : values()) {
            if (weekDay.isAllowed()) {
                weekDays.add(weekDay);
            }
        }

        // values() lists Sunday first, so this sort is what moves Sunday to the end.
        weekDays.sortByPosition();
        return weekDays;
    }

    public static WeekDay forDate(Date date)
    {
        // Uses the default time zone, so the day chosen depends on the device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). For example, a Monday gives 2, minus
        // one is 1, which matches code '1', MONDAY.
        int weekDayValue = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        for (WeekDay weekDay : values()) {
            if (weekDay.getValue() == String.valueOf(weekDayValue).charAt(0))
                return weekDay;
        }
        return null;
    }
}
