/*
 * Asks the user what to do with existing order items after the order changes: recalculate them,
 * clear them or take no action. Each button passes the matching OrderReprocessItemsMode to a
 * Listener obtained through getParent, so the host decides what happens next.
 */
package cz.solmetro.sfa.ui.order;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.OrderReprocessItemsMode;

public final class ReprocessItemsOnOrderChangeDialog extends DialogFragmentBase
{

    /**
     * Despite its name, onPositiveClick receives all three choices, so implementers must branch on
     * the mode rather than assume a positive answer.
     */
    public interface Listener
    {
        void onPositiveClick(ReprocessItemsOnOrderChangeDialog dialog, OrderReprocessItemsMode clearReprocessItems);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after rotation.
     */
    public ReprocessItemsOnOrderChangeDialog()
    {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.order_reprocess_items_on_order_change_title)
                .setMessage(R.string.order_reprocess_items_on_order_change_message)
                .setPositiveButton(R.string.order_reprocess_items_on_order_change_option_recompute, (dialog, id) -> {
                    getParent(Listener.class, true).onPositiveClick(this, OrderReprocessItemsMode.RECALCULATE);
                })
                .setNeutralButton(R.string.order_reprocess_items_on_order_change_option_clear, (dialog, id) -> {
                    getParent(Listener.class, true).onPositiveClick(this, OrderReprocessItemsMode.CLEAR);
                })
                .setNegativeButton(R.string.order_reprocess_items_on_order_change_option_no_action, (dialog, id) -> {
                    getParent(Listener.class, true).onPositiveClick(this, OrderReprocessItemsMode.NO_ACTION);
                })
                .create();
        
        // Taps outside the dialog do not dismiss it, so an accidental touch cannot skip the
        // choice.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

}
