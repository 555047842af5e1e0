/*
 * Shows printer config entries in list rows, with each entry rendering its own row through
 * updateListItem.
 */
package cz.solmetro.amber.printing.ui.config;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.ui.base.ListAdapterBase;

final class PrinterConfigAdapter extends ListAdapterBase<PrinterConfig> {

    /**
     * Starts with no items; PrinterConfigFragment supplies them later through setItems.
     */
    PrinterConfigAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.printer_config_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new Object();
    }

    @Override
    protected void updateView(View view, PrinterConfig value, int position) {
        value.updateListItem(view);
    }
}
