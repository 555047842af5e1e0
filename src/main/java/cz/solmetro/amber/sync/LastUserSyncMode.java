/*
 * Stores the synchronization mode of the last completed sync in the default shared preferences and
 * reads it back as that mode's display name.
 */
package cz.solmetro.amber.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.config.Config;

public final class LastUserSyncMode implements Text, Config<SynchronizationMode> {

    private static final String PREFERENCE_KEY = "cz.solmetro.amber.sync.LastUserSyncMode";

    private final Context context;

    public LastUserSyncMode(Context context) {
        // Keeps the application context rather than the context passed in, so the caller's context
        // is not held by this object.
        this.context = context.getApplicationContext();
    }

    @Override
    public String asString() throws Exception {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing preference falls back to NotSet; a stored string that matches no constant
        // makes valueOf throw IllegalArgumentException.
        return SynchronizationMode.valueOf(preferences.getString(PREFERENCE_KEY, SynchronizationMode.NotSet.name())).getName(context);
    }

    @Override
    public void change(SynchronizationMode value) throws Exception {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        preferences.edit().putString(PREFERENCE_KEY, value.name()).apply();
    }
}
