/*
 * Builds an AlertDialog around an inflated layout that holds the delete-photos checkbox. The
 * positive button reads the checkbox and reports to whichever Listener is found at that moment.
 * Nothing is deleted in this class; the listener decides what happens.
 */
package cz.solmetro.sfa.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;

/**
 * Asks before all local data are deleted, and whether the photos go too. The answer goes to the
 * parent fragment, or else the activity, when it implements Listener; cancelling tells nobody.
 */
public class ResetDataDialog extends DialogFragmentBase {

    private CheckBox chkDeletePhotos;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the AlertDialog receives the view through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sync_reset_data_dialog, null);
        chkDeletePhotos = (CheckBox) view.findViewById(R.id.chkResetDataDeletePhotos);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reset_data)
                .setView(view)
                .setPositiveButton(R.string.sync_reset_data_confirm, (dialog, which) -> confirm())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void confirm() {
        // Looked up on each confirmation instead of being held, so a parent recreated with the
        // activity is still found.
        Listener listener = getListener();
        if (listener != null) {
            listener.onResetConfirm(this, chkDeletePhotos.isChecked());
        }
    }

    private Listener getListener() {
        // When both the parent fragment and the activity implement Listener, the parent fragment
        // wins.
        if (getParentFragment() instanceof Listener)
            return (Listener) getParentFragment();
        if (getActivity() instanceof Listener)
            return (Listener) getActivity();
        return null;
    }

    public interface Listener {
        void onResetConfirm(ResetDataDialog dialog, boolean deletePhotos);
    }
}
