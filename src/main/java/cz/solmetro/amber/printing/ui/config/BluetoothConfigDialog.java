/*
 * Builds the dialog for choosing which Bluetooth device a Bluetooth printer uses. onCreateDialog
 * chains three DialogEx steps inside TryCatchDialog: a check that a Bluetooth adapter exists, a
 * check that it is enabled, and then the device list. Each check returns an explanatory alert
 * instead of delegating when it fails. The list starts with bonded devices, preselects the one
 * matching the printer's stored MAC address, and writes the chosen device back to the printer's
 * Bluetooth config. The neutral button toggles discovery of unbonded devices, and the receiver
 * field records whether a scan is running.
 */
package cz.solmetro.amber.printing.ui.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.common.DialogEx;
import cz.solmetro.amber.common.dialog.TryCatchDialog;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.BluetoothPrinter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BluetoothConfigDialog extends DialogFragmentBase {

    /**
     * The wrapping order matters: IsBluetoothEnabled calls isEnabled on the default adapter
     * without a null test, so it must stay inside IsBluetoothSupported.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TryCatchDialog(
                getContext(),
                new IsBluetoothSupported(new IsBluetoothEnabled(new BluetoothDevicesDialog())),
                R.string.bluetooth_device
        ).asDialog();
    }

    private class IsBluetoothSupported implements DialogEx {

        private final DialogEx origin;

        private IsBluetoothSupported(DialogEx origin) {
            this.origin = origin;
        }

        @Override
        public Dialog asDialog() throws IOException {
            // A null default adapter means the device has no Bluetooth; the OK button has no
            // listener, so it only closes the alert.
            if (BluetoothAdapter.getDefaultAdapter() != null) return origin.asDialog();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.paired_bluetooth_devices)
                    .setMessage(R.string.bluetooth_is_not_supported)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }

    private class IsBluetoothEnabled implements DialogEx {

        private final DialogEx origin;

        private IsBluetoothEnabled(DialogEx origin) {
            this.origin = origin;
        }

        @Override
        public Dialog asDialog() throws IOException {
            // Reached only after IsBluetoothSupported has found an adapter, which is why no null
            // check appears here.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) return origin.asDialog();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.paired_bluetooth_devices)
                    .setMessage(R.string.bluetooth_is_not_enabled)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }

    private class BluetoothDevicesDialog implements DialogEx {

        /**
         * Set when a scan starts and its receiver is registered, and cleared by cancelDiscovery;
         * the neutral button reads it to decide between starting and cancelling a scan.
         */
        private BroadcastReceiver receiver;

        @Override
        public Dialog asDialog() throws IOException {
        Chest app = (Chest) getActivity().getApplication();
        // Looks up the printer for the class stored in the fragment arguments and casts it, so
        // those arguments must name a Bluetooth printer class.
        final BluetoothPrinter printer = (BluetoothPrinter) (new Chest.Default(app)
                .take(Printers.Source.class, getContext())
        ).printer(getContext(), new BluetoothConfigArgs(getArguments()).printerClass());
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        // Copies the bonded set into a list so the adapter can index rows and append devices found
        // later by discovery.
        devices.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        final String macAddress = printer.bluetoothConfig().macAddress();
        // Stays -1 when no bonded device matches the stored address, which leaves every row
        // unchecked; if several matched, the last one would win.
        int selectedIndex = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (macAddress.equals(devices.get(i).getAddress())) {
                selectedIndex = i;
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.paired_bluetooth_devices)
                .setSingleChoiceItems(
                        new BluetoothConfigAdapter(getActivity(), devices),
                        selectedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stops any running scan and unregisters its receiver before the
                                // dialog closes, then saves the device of the tapped row.
                                cancelDiscovery((AlertDialog)dialog);
                                printer.bluetoothConfig().change((BluetoothDevice) ((AlertDialog)dialog).getListView().getAdapter().getItem(which));
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(R.string.printing_search_unbonded_devices, null)
                .create();
        // The neutral listener is replaced after the dialog is shown because a listener given to
        // the builder would dismiss the dialog on click; this keeps the dialog open while the scan
        // toggles.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null receiver means no scan is running, so this click starts one;
                        // otherwise the click cancels the current scan.
                        if (receiver == null) {
                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    String action = intent.getAction();
                                    // A scan that ends on its own takes the same path as a manual
                                    // cancel, which also restores the button label.
                                    if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                                        cancelDiscovery((AlertDialog)dialogInterface);
                                    } else if (BluetoothDevice.ACTION_FOUND.equals(action)
                                            || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                                        ListView listView = ((AlertDialog) dialogInterface).getListView();
                                        BluetoothConfigAdapter adapter = (BluetoothConfigAdapter)listView.getAdapter();
                                        // A device already in the list is replaced in place, which
                                        // refreshes its name after ACTION_NAME_CHANGED; the lookup
                                        // relies on BluetoothDevice equality, which compares
                                        // addresses.
                                        if (adapter.getItems().contains(device)) {
                                            adapter.getItems().set(adapter.getItems().indexOf(device), device);
                                        } else {
                                            adapter.addItem(device);
                                            // A newly found device whose address matches the
                                            // stored one becomes the checked row, at the last
                                            // index because it was just appended.
                                            if (device.getAddress().equals(macAddress))
                                                listView.setItemChecked(adapter.getItems().size() - 1, true);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            };
                            // The receiver is registered for found, renamed and discovery-finished
                            // broadcasts before startDiscovery runs, so early results are not
                            // missed.
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                            intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                            ((AlertDialog)dialogInterface).getContext().registerReceiver(receiver, intentFilter);
                            ((Button)view).setText(R.string.printing_cancel_searching_unbonded_device);
                            BluetoothAdapter.getDefaultAdapter().startDiscovery();
                        } else {
                            cancelDiscovery((AlertDialog)dialogInterface);
                        }
                    }
                });
            }
        });
        return dialog;
        }

        /**
         * Unregisters only when a receiver is present and then clears it, so a second call does
         * not unregister twice, which would throw; the neutral label is always reset.
         */
        private void cancelDiscovery(AlertDialog dialog) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            if (receiver != null) {
                dialog.getContext().unregisterReceiver(receiver);
                receiver = null;
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText(R.string.printing_search_unbonded_devices);
        }
    }
}
