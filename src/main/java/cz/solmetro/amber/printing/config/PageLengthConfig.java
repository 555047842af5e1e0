/*
 * Keeps a character page length for each printer class in the default shared preferences. value
 * returns the stored length or the constructor default, and updateListItem shows it. onSelect
 * opens a dialog that is given the printer class. updateLengthPicker prepares a picker with the
 * min to max range and the current value, and change writes a new length under the same suffixed
 * key that value reads.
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
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.ui.config.PageLengthConfigArgs;
import cz.solmetro.amber.printing.ui.config.PageLengthConfigDialog;
import cz.solmetro.amber.ui.NumberPicker;

public final class PageLengthConfig implements PrinterConfig {

    private final static String PREFERENCE_KEY = "cz.solmetro.amber.printing.config.PageLengthConfig.Key";

    private final Context context;
    private final Class<? extends IPrinter> printerClass;
    /**
     * def is what value returns until change has stored a length for this printer class; min and
     * max only shape the picker.
     */
    private final int def;
    private final int min;
    private final int max;

    public PageLengthConfig(Context context, Class<? extends IPrinter> printerClass, int def, int min, int max) {
        this.context = context;
        this.printerClass = printerClass;
        this.def = def;
        this.min = min;
        this.max = max;
    }

    public int value() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getInt(preferenceKey(), def);

    }

    @Override
    public void updateListItem(View view) {

        ((TextView)view.findViewById(R.id.label)).setText(R.string.page_char_length);
        TextView description = view.findViewById(R.id.description);
        description.setText(String.valueOf(value()));
        description.setTextColor(Color.BLACK);

    }

    public void updateLengthPicker(NumberPicker picker) {

        picker.setRange(min, max, true);
        picker.setCurrentValue(value());

    }

    @Override
    public void onSelect(Fragment fragment) {


        PageLengthConfigDialog dialog = new PageLengthConfigDialog();
        dialog.setArguments(new PageLengthConfigArgs(printerClass).asBundle());
        dialog.show(fragment.getFragmentManager(), "PageLengthDialog");

    }

    /**
     * The length is stored as given; only the picker limits it to the min to max range.
     */
    public void change(int length) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putInt(preferenceKey(), length);

        editor.apply();

    }

    private String preferenceKey() {
        // Example: for printer class a.B the key becomes PREFERENCE_KEY + "$a.B", so each printer
        // class keeps its own length.
        return PREFERENCE_KEY + "$" + printerClass.getName();
    }
}
