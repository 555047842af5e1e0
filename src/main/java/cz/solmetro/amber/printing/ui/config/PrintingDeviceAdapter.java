/*
 * Shows the available printers as single-choice rows labelled with each printer's name.
 */
package cz.solmetro.amber.printing.ui.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.ui.base.ListAdapterBase;

import java.util.List;

final class PrintingDeviceAdapter extends ListAdapterBase<IPrinter> {

    PrintingDeviceAdapter(Context context, List<IPrinter> printers) {
        super(context, printers);
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new Object();
    }

    @Override
    protected int getBackgroundResource(IPrinter value, int position) {
        // Passes position 0 to the base class for every row, so every row gets the background the
        // first row would get.
        return super.getBackgroundResource(value, 0);
    }

    @Override
    protected void updateView(View view, IPrinter value, int position) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(value.name());
    }

    @Override
    protected int getLayoutResId() {
        // Uses the platform single-choice row layout, whose text1 view updateView fills in.
        return android.R.layout.select_dialog_singlechoice;
    }
}
