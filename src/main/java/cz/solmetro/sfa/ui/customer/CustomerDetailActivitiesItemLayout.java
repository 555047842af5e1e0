/*
 * Parses a text setting into an activity-item layout that tells whether items show an icon.
 */
package cz.solmetro.sfa.ui.customer;

import cz.solmetro.amber.entities.LogMessage;

public enum CustomerDetailActivitiesItemLayout {
	NO_ICONS(false),
	ICONS(true);
	
	private boolean _hasIcon;
	
	CustomerDetailActivitiesItemLayout(boolean hasIcon) {
		this._hasIcon = hasIcon;
	}
	
	public boolean hasIcon() {
		return _hasIcon;
	}
	
	/**
	 * Case-insensitive match of noicons or icons; null or any other text is logged and falls back
	 * to NO_ICONS.
	 */
	public static CustomerDetailActivitiesItemLayout getFromString(String s) {
		if (s == null) {
			LogMessage.logError("CustomerDetailActivitiesItemLayout - string is null!");
			return NO_ICONS;
		}
		
		if (s.toLowerCase().equals("noicons")) {
			return NO_ICONS;
		} else if (s.toLowerCase().equals("icons")) {
			return ICONS;
		}
		
		LogMessage.logWarning("CustomerDetailActivitiesItemLayout - Cannt parse string '" + s.toString() + "'");
		return NO_ICONS;
	}
}
