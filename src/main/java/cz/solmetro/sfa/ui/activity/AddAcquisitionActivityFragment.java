/*
 * Collects the start and end time of an acquisition activity on one user day through two time
 * pickers preset to 8:00 and 9:00. The day record's id comes from the fragment arguments; each
 * getter loads that record again through the DAO and combines its date with the picked hour and
 * minute.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;

import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AddAcquisitionActivityFragment extends FragmentBase {

	/**
	 * Argument key whose value is the UUID of the UserDayInfo record, not a date.
	 */
	public final static String EXTRAS_DayInfoDate = "cz.solmetro.sfa.ui.activity.AddAcquisitionActivityFragment.DayInfoDate";

	@IView
	private SfaDateTimePicker timeStart;

	@IView
	private SfaDateTimePicker timeEnd;

	private UUID _dayInfoId;

	@Override
	protected int getLayoutResId() {
		return R.layout.add_acquisition_activity_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments must be set; without this extra _dayInfoId stays null and later loads of the
		// day get a null id.
		if (getArguments().getSerializable(EXTRAS_DayInfoDate) != null) {
			_dayInfoId = (UUID) getArguments().getSerializable(EXTRAS_DayInfoDate);
		}

		timeStart.setSelectedTime(new SfaTime(8, 0));
		timeEnd.setSelectedTime(new SfaTime(9, 0));
	}

	public Date getTimeStart() {
		Calendar tmpStart = Calendar.getInstance();
		tmpStart.setTime(getDayInfo().getDate().toDate());
		// Only hour and minute are replaced; seconds and milliseconds stay as they are in the
		// day's date, e.g. 8:00 on that day when the date holds midnight.
		tmpStart.set(Calendar.HOUR_OF_DAY, timeStart.getSelectedTime().getHours());
		tmpStart.set(Calendar.MINUTE, timeStart.getSelectedTime().getMinutes());
		return tmpStart.getTime();
	}

	public Date getTimeEnd() {
		// The end time may be unset, giving null; the start time has no such check.
		if (timeEnd.getSelectedTime() != null) {
			Calendar tmpEnd = Calendar.getInstance();
			tmpEnd.setTime(getDayInfo().getDate().toDate());
			tmpEnd.set(Calendar.HOUR_OF_DAY, timeEnd.getSelectedTime().getHours());
			tmpEnd.set(Calendar.MINUTE, timeEnd.getSelectedTime().getMinutes());
			return tmpEnd.getTime();
		}
		return null;
	}


	private UserDayInfo getDayInfo() {
		// Loaded from the DAO on every call rather than kept in a field.
		return getDao(UserDayInfo.class).load(_dayInfoId);
	}

}
