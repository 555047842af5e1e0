/*
 * Chooses which registered printer the app uses and persists that choice. value takes the Printers
 * registry from the Chest, resolves a class name through a chain of fallbacks and asks the
 * registry for the matching printer. change stores the chosen printer's class name, which value
 * reads on its next call. updateListItem shows the resolved printer's name, and onSelect opens the
 * device dialog. Unlike the other configs here, the key has no printer-class suffix, because this
 * key selects the printer itself.
 */
package cz.solmetro.amber.printing.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.common.text.AlternativeText;
import cz.solmetro.amber.common.text.PreferenceText;
import cz.solmetro.amber.common.text.SettingText;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.nullprinter.NullPrinter;
import cz.solmetro.amber.printing.ui.config.PrintingDeviceDialog;
import cz.solmetro.amber.reflection.ClassOf;

public final class DeviceConfig implements PrinterConfig {

    private final static String PREFERENCE_KEY = "cz.solmetro.amber.printing.config.PrintingDeviceConfig.Key";

    private final Context context;
    private final Chest chest;

    public DeviceConfig(Context context, Chest chest) {
        this.context = context;
        this.chest = chest;
    }

    /**
     * Resolves the selected printer: user preference first, then the app setting, then {@link NullPrinter}.
     */
    public IPrinter value() {
        try {

            Printers printers = new Chest.Default(chest)
                    .take(Printers.Source.class, context);

            // Example: with no preference stored, the setting text is tried; if that is also
            // absent, NullPrinter's class name is used, so the lookup still names an IPrinter
            // class.
            return printers.printer(
                    context,
                    new ClassOf<>(
                            IPrinter.class,
                            new AlternativeText(
                                    new PreferenceText(context, PREFERENCE_KEY),
                                    new AlternativeText(
                                            new SettingText("ED6C6C10-EDDE-4D59-B974-143C708792C7"),
                                            NullPrinter.class.getName()
                                    )
                            ).asString()
                    ).asClass()
            );
        } catch (Exception exception) {
            // Any exception from the Chest, the text chain or the class lookup is logged and
            // turned into a NullPrinter, so callers such as updateListItem never receive it.
            LogMessage.logException(exception);
            return new NullPrinter(context);
        }
    }

    @Override
    public void updateListItem(View view) {

        ((TextView)view.findViewById(R.id.label)).setText(R.string.printer_device_type);
        TextView description = view.findViewById(R.id.description);
        // Calls value, so rendering the row runs the full resolution each time.
        description.setText(value().name());
        description.setTextColor(Color.BLACK);

    }

    @Override
    public void onSelect(Fragment fragment) {
        new PrintingDeviceDialog().show(fragment.getFragmentManager(), "PrintingDeviceDialog");
    }

    public void change(IPrinter printer) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Only the class name is kept; value later maps it back to the registry's instance, so the
        // printer passed here need not be the object value returns.
        sharedPreferences.edit()
                .putString(PREFERENCE_KEY, printer.getClass().getName())
                .apply();

    }
}
