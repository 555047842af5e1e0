/*
 * Lists the row layouts available for the activity list and maps a config string to one of them.
 * getFromString lowercases the input before comparing it with fixed keys, so matching ignores
 * case. A null string is logged as an error and an unknown one as a warning, and both fall back to
 * NO_ICONS_LAST_VISIT. Each constant carries an icon flag, which is false only for
 * NO_ICONS_LAST_VISIT.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.entities.LogMessage;

public enum ActivityListItemLayout {
    NO_ICONS_LAST_VISIT(false),
    ICONS_ACTIVITY_TIME(true),
    ICONS_ORG_UNIT(true),
    ICONS_ACTIVITY_TIME_ACTIVITY_NOTE(true),
    ICONS_STATE_RELATION_COLOR_TIME_SCENARIO(true),
    ICONS_ACTIVITY_SCENARIO_ACTIVITY_TIME(true),
    ;

    private boolean _hasIcon;
    
    private ActivityListItemLayout(boolean hasIcon) {
        _hasIcon = hasIcon;
    }
    
    public static ActivityListItemLayout getFromString(String typeStr) {
        
        // A null string cannot be lowercased, so it is handled before any comparison.
        if (typeStr == null) {
            LogMessage.logError("ActivityListItemLayout - string is null!");
            return ActivityListItemLayout.NO_ICONS_LAST_VISIT;
        }
        
        if (typeStr.toLowerCase().equals("noicons_lastvisit")) {
            return ActivityListItemLayout.NO_ICONS_LAST_VISIT;
        }
        // Two keys map to the same layout, e.g. "Icons_CustomerContact_ActivityTime" also yields
        // ICONS_ACTIVITY_TIME.
        if (typeStr.toLowerCase().equals("icons_activitytime") 
                || typeStr.toLowerCase().equals("icons_customercontact_activitytime") ) {
            return ActivityListItemLayout.ICONS_ACTIVITY_TIME;
        }
        if (typeStr.toLowerCase().equals("icons_orgunit")) {
            return ActivityListItemLayout.ICONS_ORG_UNIT;
        }
        if (typeStr.toLowerCase().equals("icons_activitytime_activitynote")) {
            return ActivityListItemLayout.ICONS_ACTIVITY_TIME_ACTIVITY_NOTE;
        }
        // This key has no underscore between "icons" and "state", unlike the other keys.
        if (typeStr.toLowerCase().equals("iconsstate_relationcolor_timescenario")) {
            return ActivityListItemLayout.ICONS_STATE_RELATION_COLOR_TIME_SCENARIO;
        }
        if (typeStr.toLowerCase().equals("icons_activityscenario_activitytime")) {
            return ActivityListItemLayout.ICONS_ACTIVITY_SCENARIO_ACTIVITY_TIME;
        }

        LogMessage.logWarning("ActivityListItemLayout - Cannt parse string '" + typeStr.toString() + "'");
        return ActivityListItemLayout.NO_ICONS_LAST_VISIT;
    }

    public boolean hasIcon() {
        return _hasIcon;
    }

}
