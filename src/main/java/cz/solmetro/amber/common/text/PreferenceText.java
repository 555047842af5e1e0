/*
 * Reads a string from the app's default SharedPreferences on every asString call and returns the
 * default when the key is absent.
 */
package cz.solmetro.amber.common.text;

import android.content.Context;
import android.preference.PreferenceManager;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

public final class PreferenceText implements Text {

    private final Context context;
    private final String key;
    private final String def;

    public PreferenceText(final Context context, final String key) {
        // With no default given, a missing key reads as the empty string.
        this(context, key, "");
    }

    public PreferenceText(final Context context, final String key, final String def) {
        this.context = context;
        this.key = key;
        this.def = def;
    }

    @Override
    public String asString() throws IOException {
        // SharedPreferences.getString throws ClassCastException if the key holds a value that is
        // not a string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }
}
