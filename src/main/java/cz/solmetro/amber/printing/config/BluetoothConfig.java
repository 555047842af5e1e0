/*
 * Stores and shows the Bluetooth device chosen for one printer class. change writes the device's
 * address and name to the default shared preferences, and macAddress reads the address back.
 * updateListItem renders the stored name or a not-assigned state, and onSelect opens a dialog that
 * receives the printer class as its arguments. Instances for different printer classes keep
 * separate devices, while instances for the same class share one.
 */
package cz.solmetro.amber.printing.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.ui.config.BluetoothConfigArgs;
import cz.solmetro.amber.printing.ui.config.BluetoothConfigDialog;

public final class BluetoothConfig implements PrinterConfig {

    private static final String PREFERENCE_KEY_MAC = "cz.solmetro.amber.printing.config.BluetoothConfig.MacKey";
    private static final String PREFERENCE_KEY_NAME = "cz.solmetro.amber.printing.config.BluetoothConfig.NameKey";

    private final Context context;
    private final Class<? extends IPrinter> printerClass;

    public BluetoothConfig(Context context, Class<? extends IPrinter> printerClass) {
        this.context = context;
        this.printerClass = printerClass;
    }

    /**
     * Returns the address stored for this printer class, or an empty string when change has never
     * run for it.
     */
    public String macAddress() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPreferences.getString(
                preferenceKey(PREFERENCE_KEY_MAC),
                ""
        );

    }

    @Override
    public void updateListItem(View view) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        ((TextView)view.findViewById(R.id.label)).setText(R.string.bluetooth_device);
        TextView description = view.findViewById(R.id.description);

        // The address key alone decides whether a device counts as assigned; the name falls back
        // to "?" if its own key is missing.
        if (sharedPreferences.contains(preferenceKey(PREFERENCE_KEY_MAC))){
            description.setText(sharedPreferences.getString(preferenceKey(PREFERENCE_KEY_NAME),"?"));
            description.setTextColor(Color.BLACK);
        } else {
            description.setText(R.string.not_assigned);
            description.setTextColor(Color.RED);
        }

    }

    @Override
    public void onSelect(Fragment fragment) {

        BluetoothConfigDialog dialog = new BluetoothConfigDialog();
        // The bundle carries only the printer class, not this config instance.
        dialog.setArguments(new BluetoothConfigArgs(printerClass).asBundle());
        dialog.show(fragment.getFragmentManager(), "BluetoothConfigDialog");

    }

    public void change(BluetoothDevice bluetoothDevice) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString(
                preferenceKey(PREFERENCE_KEY_MAC),
                bluetoothDevice.getAddress()
        );

        editor.putString(
                preferenceKey(PREFERENCE_KEY_NAME),
                bluetoothDevice.getName()
        );

        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following updateListItem or macAddress already sees the new device.
        editor.apply();

    }

    // Keys are stored per printer class so each printer keeps its own device.
    private String preferenceKey(String rawKey) { return rawKey + "$" + printerClass.getName(); }

}
