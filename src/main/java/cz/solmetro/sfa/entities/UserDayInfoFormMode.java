/*
 * Pairs the start-of-day and end-of-day form modes with their title string resource ids.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.R;

public enum UserDayInfoFormMode {
	START_DAY(R.string.start_day), END_DAY(R.string.end_day);

	public int _titleResId;

	private UserDayInfoFormMode(int titleResId) {
		_titleResId = titleResId;
	}

	public int getTitleResId() {
		return _titleResId;
	}
}
