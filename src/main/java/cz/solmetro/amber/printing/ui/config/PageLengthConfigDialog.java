/*
 * Builds a dialog inside TryCatchDialog for setting a printer's page length in characters with a
 * number picker. The printer is found from the class in the fragment arguments, and its
 * page-length config first fills the picker. The config then receives the picked value only when
 * OK is pressed and the picker validates the number.
 */
package cz.solmetro.amber.printing.ui.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.common.DialogEx;
import cz.solmetro.amber.common.dialog.TryCatchDialog;
import cz.solmetro.amber.printing.Printers;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.PageLengthPrinter;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;

import java.io.IOException;

public final class PageLengthConfigDialog extends DialogFragmentBase {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TryCatchDialog(
                getContext(),
                new EditLengthDialog(),
                R.string.page_char_length
        ).asDialog();
    }

    private class EditLengthDialog implements DialogEx {
        @Override
        public Dialog asDialog() throws IOException {
        Chest app = (Chest) getActivity().getApplication();
        // The cast requires the arguments to name a printer class that is a PageLengthPrinter.
        final PageLengthPrinter printer = (PageLengthPrinter) (new Chest.Default(app)
                .take(Printers.Source.class, getContext())
        ).printer(getContext(), new PageLengthConfigArgs(getArguments()).printerClass());
        final NumberPicker picker = new NumberPicker(getActivity());
        // The config sets up the picker's current value before the dialog is built, so the dialog
        // opens showing the stored length.
        printer.pageLengthConfig().updateLengthPicker(picker);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.page_char_length)
                .setView(picker)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Only the buttons or the back key close the dialog; a touch outside it does nothing.
        alertDialog.setCanceledOnTouchOutside(false);
        // The positive listener is replaced after the dialog is shown so that an invalid number
        // keeps the dialog open; the builder's listener would dismiss it on any click.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When validation fails, nothing is saved and the dialog stays open.
                        if (picker.validateNumber()) {
                            printer.pageLengthConfig().change(picker.getCurrentValue());
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return alertDialog;
        }
    }
}
