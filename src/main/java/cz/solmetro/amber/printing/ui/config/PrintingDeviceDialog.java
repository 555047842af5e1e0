/*
 * Lets the user choose which printer the device config uses. The printers come from
 * Printers.Source as an iterable that is turned into a list. The row matching the current choice
 * is preselected, and tapping a row saves that printer through a new DeviceConfig and closes the
 * dialog.
 */
package cz.solmetro.amber.printing.ui.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.common.DialogEx;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.common.dialog.TryCatchDialog;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.io.IOException;
import java.util.List;

public final class PrintingDeviceDialog extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TryCatchDialog(
                getContext(),
                new DevicesDialog(),
                R.string.printer_device_type
        ).asDialog();
    }

    /**
     * Builds a new DeviceConfig on every call; the dialog calls it once to find the current choice
     * and again when a row is tapped.
     */
    private DeviceConfig deviceConfig() {
        return new DeviceConfig(getContext(), (Chest)getActivity().getApplication());
    }

    private class DevicesDialog implements DialogEx {

        @Override
        @SuppressWarnings({ "unchecked" })
        public Dialog asDialog() throws IOException {
            // The source is cast unchecked to an iterable of printers and wrapped as a list so
            // that the adapter and indexOf can work with indexes.
            List<IPrinter> printers = new IterableAsList<IPrinter>(
                    (Iterable<IPrinter>) new Chest.Default((Chest)getActivity().getApplication())
                            .take(Printers.Source.class, getContext())
            );
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.printer_device_type)
                    .setSingleChoiceItems(
                            new PrintingDeviceAdapter(getActivity(), printers),
                            printers.indexOf(deviceConfig().value()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saves the printer of the tapped row and closes the dialog.
                                    deviceConfig().change((IPrinter) ((AlertDialog)dialog).getListView().getAdapter().getItem(which));
                                    dialog.dismiss();
                                }
                            })
                    .create();
        }
    }
}
