/*
 * Fills the About settings screen with read-only summaries: application version, logged-in user,
 * last synchronisation, internal memory, device build properties and the user's areas. The
 * preference tree is inflated from XML first, because each summary is then set by looking up its
 * preference key. If collecting any value throws, the exception is logged. The remaining summaries
 * stay unset, but the screen still opens.
 */
package cz.solmetro.sfa.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.utils.AppDeviceInformation;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AreasForCurrentUser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AboutFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_about, rootKey);
        try {
            updatePreferenceValues();
        } catch (Exception e) {
            LogMessage.logException(e);
        }
    }

    /**
     * Each key here must exist in preference_about. A missing key makes findPreference return
     * null, and setSummary then throws, which stops the rest of the updates.
     */
    private void updatePreferenceValues() throws Exception {
        AppDeviceInformation device = new AppDeviceInformation().collectInformations(getContext());
        User currentUser = User.getCurrent();
        updatePreferenceSummary("application_version", device.VersionName);
        // With no current user, a localized placeholder is shown instead of a formatted name.
        updatePreferenceSummary("logged_user", currentUser == null ? getString(R.string.unknown_user) : new PersonNameFormatter().format(getContext(), currentUser));
        updatePreferenceSummary("version_name", device.VersionName);
        updatePreferenceSummary("version_code", device.VersionCode);
        updatePreferenceSummary("package", device.PackageName);
        // A null date or a date of zero milliseconds since the epoch is treated as "never synced".
        // Otherwise the date and time are printed in the default locale's format.
        updatePreferenceSummary("last_sync_date", device.LastSyncDate == null || device.LastSyncDate.getTime() == 0 ? getString(R.string.no_sync_finished) : SimpleDateFormat.getDateTimeInstance().format(device.LastSyncDate));
        updatePreferenceSummary("last_sync_row_version", device.LastSyncRowversion);
        // The overloads are chosen by the value's static type. An int is printed as plain digits,
        // and a long goes through the locale's number format with grouping.
        updatePreferenceSummary("total_internal_memory", FileUtils.getTotalInternalMemorySize());
        updatePreferenceSummary("available_internal_memory", FileUtils.getAvailableInternalMemorySize());
        updatePreferenceSummary("phone_model", device.PhoneModel);
        updatePreferenceSummary("android_version", device.AndroidVersion);
        updatePreferenceSummary("ram_recommended", device.recommendedHeapUsage);
        updatePreferenceSummary("ram_recommended_large", device.recommendedLargeHeapUsage);
        updatePreferenceSummary("board", device.Board);
        updatePreferenceSummary("brand", device.Brand);
        updatePreferenceSummary("device", device.Device);
        updatePreferenceSummary("display", device.Display);
        updatePreferenceSummary("finger_print", device.FingerPrint);
        updatePreferenceSummary("host", device.Host);
        updatePreferenceSummary("id", device.ID);
        updatePreferenceSummary("model", device.Model);
        updatePreferenceSummary("product", device.Product);
        updatePreferenceSummary("tags", device.Tags);
        updatePreferenceSummary("time", device.Time);
        updatePreferenceSummary("type", device.Type);
        updatePreferenceSummary("user", device.User);
        updatePreferenceSummary("screen_size", getString(R.string.system_screen_size));
        updatePreferenceSummary("screen_density", getString(R.string.system_screen_density));
        updatePreferenceSummary("areas", new AreasForCurrentUser().asString());
    }

    /**
     * Converts an int with String.valueOf, so 1234 is shown as "1234" with no grouping.
     */
    private void updatePreferenceSummary(String key, int summary) {
        updatePreferenceSummary(key, String.valueOf(summary));
    }

    /**
     * Uses the default locale's grouping. For example, 1048576 becomes "1,048,576" in an English
     * locale and "1 048 576" in a Czech one.
     */
    private void updatePreferenceSummary(String key, long summary) {
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        updatePreferenceSummary(key, format.format(summary));
    }

    /**
     * Every overload ends here, and this method expects the preference to be present.
     */
    private void updatePreferenceSummary(String key, String summary) {
        getPreference(key).setSummary(summary);
    }

    private Preference getPreference(String key) {
        return findPreference(key);
    }
}
