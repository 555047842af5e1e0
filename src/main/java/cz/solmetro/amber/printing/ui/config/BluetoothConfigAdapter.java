/*
 * Adapts a list of Bluetooth devices to single-choice dialog rows, labelling each row with a
 * formatted string built from the device's address and name.
 */
package cz.solmetro.amber.printing.ui.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.ui.base.ListAdapterBase;

import java.util.List;

class BluetoothConfigAdapter extends ListAdapterBase<BluetoothDevice> {

    BluetoothConfigAdapter(Context context, List<BluetoothDevice> devices) {
        super(context, devices);
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new Object();
    }

    @Override
    protected int getBackgroundResource(BluetoothDevice value, int position) {
        // Passes position 0 to the base class for every row, so each row gets the background the
        // first row would get and the real position is ignored.
        return super.getBackgroundResource(value, 0);
    }

    /**
     * Chooses the unknown-name format when the device reports a null name and the known-name
     * format otherwise; both formats receive the address and then the name as arguments.
     */
    @Override
    protected void updateView(View view, BluetoothDevice value, int position) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(
                view.getContext().getString(
                        value.getName() == null
                                ? R.string.bt_device_info_unknown_name
                                : R.string.bt_device_info_known_name,
                        value.getAddress(),
                        value.getName()
                )
        );
    }

    @Override
    protected int getLayoutResId() {
        // Uses the platform single-choice row layout, whose text1 view updateView fills in.
        return android.R.layout.select_dialog_singlechoice;
    }

}
