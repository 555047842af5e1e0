/*
 * Formats the time line of an activity according to its state, all in the default locale's short
 * time format. PLANNED shows the planned start and end, STARTED shows the start with a running
 * label, and REALIZED shows the realization range. When the configured list layout is
 * ICONS_STATE_RELATION_COLOR_TIME_SCENARIO, the scenario name is added after a comma. Other states
 * yield an empty string.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.ui.activity.ActivityListItemLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ActivityTimeFormatter implements IFormatter<ActivitySfa> {
    private final ActivityListItemLayout _layout;

    public ActivityTimeFormatter() {
        // The layout is read once, at construction, and kept in a final field, so an existing
        // instance does not see later config values.
        _layout = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getActivityListItemLayout();
    }

    @Override
    public String format(Context context, ActivitySfa activity) {
        DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        String contactInfo;
        switch (activity.getState()) {

            case PLANNED:
                contactInfo = "";
                if (activity.getPlannedDateTime() != null) {

                    contactInfo += dateFormat.format(activity.getPlannedDateTime());

                    if (activity.getPlannedDuration() != null) {
                        // The end is the start plus the planned duration in minutes. For example,
                        // start 9:00 with duration 90 gives "9:00 - 10:30"; without a duration
                        // only the start shows.
                        contactInfo += " - " + dateFormat.format(DateUtils.addMinutes(activity.getPlannedDateTime(), activity.getPlannedDuration().intValue()));
                    }

                }
                if (ActivityListItemLayout.ICONS_STATE_RELATION_COLOR_TIME_SCENARIO.equals(_layout)) {
                    // The comma goes in only between non-empty time text and a scenario, so a
                    // planned activity with no time shows just the scenario name.
                    if (!contactInfo.isEmpty() && activity.getScenarioDefinitionId() != null)
                        contactInfo += ", ";
                    if (activity.getScenarioDefinitionId() != null)
                        contactInfo += activity.getScenarioDefinition().getName();
                }
                return contactInfo;
            case STARTED:
                contactInfo = "";

                if (activity.getRealizationBegin() != null) {
                    // The dash follows the start only when a start exists, and the running label
                    // from resources always ends the text.
                    contactInfo += dateFormat.format(activity.getRealizationBegin()) + " - ";
                }
                contactInfo += SfaApp.getResString(R.string.activity_running);
                if (ActivityListItemLayout.ICONS_STATE_RELATION_COLOR_TIME_SCENARIO.equals(_layout)) {
                    if (!contactInfo.isEmpty() && activity.getScenarioDefinitionId() != null)
                        contactInfo += ", ";
                    if (activity.getScenarioDefinitionId() != null)
                        contactInfo += activity.getScenarioDefinition().getName();
                }
                return contactInfo;
            case REALIZED:
                contactInfo = "";

                if (activity.getRealizationBegin() != null) {
                    contactInfo += dateFormat.format(activity.getRealizationBegin());
                }

                if (activity.getRealizationBegin() != null && activity.getRealizationEnd() != null) {
                    contactInfo += " - ";
                }

                if (activity.getRealizationEnd() != null) {
                    contactInfo += dateFormat.format(activity.getRealizationEnd());
                }
                if (ActivityListItemLayout.ICONS_STATE_RELATION_COLOR_TIME_SCENARIO.equals(_layout)) {
                    if (!contactInfo.isEmpty() && activity.getScenarioDefinitionId() != null)
                        contactInfo += ", ";
                    if (activity.getScenarioDefinitionId() != null)
                        contactInfo += activity.getScenarioDefinition().getName();
                }
                return contactInfo;
        }
        return "";
    }
}
