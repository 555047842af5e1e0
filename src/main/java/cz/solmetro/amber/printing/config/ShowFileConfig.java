/*
 * A boolean setting shown as yes or no in a settings row; selecting the row flips it. The key
 * follows the same pattern as the other printer configs but always uses TextFilePrinter's class
 * name, so the flag belongs to that printer only.
 */
package cz.solmetro.amber.printing.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.textprinter.TextFilePrinter;

public final class ShowFileConfig implements PrinterConfig {

    private final static String PREFERENCE_KEY = "cz.solmetro.amber.printing.config.ShowFileConfig.Key";

    private final Context context;

    public ShowFileConfig(Context context) {
        this.context = context;
    }

    public boolean value() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // False until the row is first selected.
        return sharedPreferences.getBoolean(preferenceKey(), false);

    }

    @Override
    public void updateListItem(View view) {

        ((TextView)view.findViewById(R.id.label)).setText(R.string.show_file_after_print);
        TextView description = view.findViewById(R.id.description);
        description.setText(value() ? R.string.yes : R.string.no);
        description.setTextColor(Color.BLACK);

    }

    // Selecting the item toggles the setting.
    @Override
    public void onSelect(Fragment fragment) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Reads the current value and writes its negation, so false becomes true on the first tap.
        // apply updates the in-memory value at once, so the next updateListItem shows the flipped
        // state.
        editor.putBoolean(preferenceKey(), !value());

        editor.apply();

    }

    private String preferenceKey() {
        // The suffix is fixed here, whereas PageLengthConfig and BluetoothConfig take the printer
        // class from their constructor.
        return PREFERENCE_KEY + "$" + TextFilePrinter.class.getName();
    }
}
