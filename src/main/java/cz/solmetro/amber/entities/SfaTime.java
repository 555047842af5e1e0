/*
 * Keeps a time of day as one int, hours * 100 + minutes, so 14:05 is stored as 1405. Every
 * constructor checks the value, so an int such as 1260 or 2400 throws IndexOutOfBoundsException.
 * Comparisons, equality and hashing use the packed int, which sorts the same as clock time. The
 * object is parcelled as that single int.
 */
package cz.solmetro.amber.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class SfaTime implements Parcelable
{
	/**
	 * The default of 0 means 00:00.
	 */
	private int _time = 0;

	public SfaTime()
	{

	}

	public SfaTime(int time)
	{
		// 1275 splits into 12 and 75 and is rejected; -5 splits into 0 and -5 and is rejected too.
		checkIntIsTime(time);
		_time = time;
	}

	/**
	 * From a time stored as a decimal hhmm, as activities keep their time windows (e.g. 1405).
	 */
	public SfaTime(SfaDecimal time)
	{
		this(time.intValue());
	}

	public SfaTime(int hours, int minutes)
	{
		init(hours, minutes);
	}

	public SfaTime(Calendar calendar)
	{
		// Only the hour and minute are taken; seconds are dropped.
		init(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	public SfaTime(Date datetime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(datetime);
		init(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	private void init(int hours, int minutes)
	{
		checkTime(hours, minutes);
		_time = hours * 100 + minutes;
	}

	public int getHours()
	{
		return getHours(_time);
	}

	public int getMinutes()
	{
		return getMinutes(_time);
	}

	public int toInt()
	{
		return _time;
	}

	public Date toDate()
	{
		// Today's date from the default Calendar, with the time replaced and seconds zeroed.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, getHours());
		c.set(Calendar.MINUTE, getMinutes());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private void checkIntIsTime(int intValue)
	{
		checkTime(getHours(intValue), getMinutes(intValue));
	}

	private void checkTime(int hours, int minutes)
	{
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59)
		{
			throw new IndexOutOfBoundsException(String.format("Long value (hours = %s, minutes = %s) is not rigth date", hours, minutes));
		}
	}

	private int getHours(int intValue)
	{
		return intValue / 100;
	}

	private int getMinutes(int intValue)
	{
		return intValue % 100;
	}

	public boolean before(SfaTime anotherTime)
	{
		return _time < anotherTime.toInt();
	}

	public boolean after(SfaTime anotherTime)
	{
		return _time > anotherTime.toInt();
	}

	public int compareTo(SfaTime anotherTime)
	{
		if (anotherTime.toInt() == _time)
		{
			return 0;
		}
		else
		{
			return anotherTime.toInt() > _time ? -1 : 1;
		}
	}

	public boolean isSame(SfaTime time)
	{
		if (time == null)
		{
			return false;
		}
		else
		{
			return compareTo(time) == 0;
		}
	}
	
	public SfaTime addHours(int hours)
	{
		// Wraps past midnight: 22:30 plus 5 gives 27 % 24 = 3, so 03:30. A negative sum stays
		// negative and fails the check.
		int hoursSum = (getHours() + hours) % 24;
		
		return new SfaTime(hoursSum, getMinutes());
	}
	
	public SfaTime addMinutes(int minutes)
	{	
		// 23:50 plus 75 gives hours 24 and minutes 65, then (24 + 1) % 24 = 1 and 65 % 60 = 5, so
		// 01:05.
		int hours = getHours() + minutes / 60;
		int resultMinutes = getMinutes() + minutes % 60;
		int resultHours = (hours + resultMinutes / 60) % 24;

		return new SfaTime(resultHours, resultMinutes % 60);
	}

	@Override
	public String toString()
	{
		return Integer.toString(_time);
	}

	public String toStringFriendly()
	{
		// Zero-pads both parts, so 905 is shown as 09:05, while toString gives "905".
		return (getHours() < 10 ? "0" : "") + getHours() + ":" + (getMinutes() < 10 ? "0" : "") + getMinutes();
	}

	/**
	 * hashCode is based on the same int, so equal times hash alike.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		else if (o instanceof SfaTime)
		{
			return isSame((SfaTime) o);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return _time;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(_time);
	}

	public static final Creator<SfaTime> CREATOR = new Creator<SfaTime>() {
		@Override
		public SfaTime createFromParcel(Parcel in)
		{
			// Goes through the validating constructor, so an out-of-range int in the parcel
			// throws.
			return new SfaTime(in.readInt());
		}

		@Override
		public SfaTime[] newArray(int size)
		{
			return new SfaTime[size];
		}
	};
}
