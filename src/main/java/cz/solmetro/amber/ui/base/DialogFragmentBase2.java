/*
 * Builds an alert dialog around a subclass's control, with a title, an OK button and a Cancel
 * button. onCreateDialog creates, initialises and updates the control and hands its clear to the
 * bag, so the control is released together with the view model. If any of these steps throws, an
 * error text is shown instead. A click on OK checks isConfirmAllowed, then runs confirm and
 * dismisses; failures are logged and shown as a toast while the dialog stays open. The bag's
 * observers are dropped with the view in onDestroyView.
 */
package cz.solmetro.amber.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Confirm/cancel dialog whose content is a control. The confirm button runs confirm() and closes
 * the dialog only when isConfirmAllowed() agrees; the control keeps its data in the bag, which
 * outlives configuration changes.
 */
public abstract class DialogFragmentBase2 extends DialogFragment {

    private BagModel bag;

    protected abstract CharSequence title();

    protected abstract Control control() throws Exception;

    protected boolean isConfirmAllowed() throws Exception {
        return true;
    }

    protected abstract void confirm() throws Exception;

    protected final Bag bag() {
        if (bag == null) {
            // Scoped to this fragment, so the dialog recreated after rotation gets the same model
            // and its content.
            bag = new ViewModelProvider(this).get(BagModel.class);
        }
        return bag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content;
        try {
            final Control control = control();
            // Runs init, view and update in that order. Each new dialog replaces the bag's clear
            // procedure with its own control's clear, so only the latest control is cleared when
            // the model goes.
            control.init();
            content = control.view();
            control.update();
            ((BagModel) bag()).setOnCleared(v -> control.clear());
        } catch (Exception e) {
            LogMessage.logException(e);
            TextView tv = new TextView(requireContext());
            tv.setText(R.string.unknown_error);
            content = tv;
        }

        // The buttons get null listeners here; the real positive handling is set once the dialog
        // is shown.
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title())
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The positive button gets its own listener once shown, so the dialog stays open when
        // confirming is not allowed or fails.
        dialog.setOnShowListener(d -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> {
                try {
                    if (isConfirmAllowed()) {
                        // dismiss follows only a confirm that returned normally, so a throwing
                        // confirm leaves the dialog open with the user's input.
                        confirm();
                        dismiss();
                    }
                } catch (Exception e) {
                    LogMessage.logException(e);
                    ScreenUtils.showToast(requireContext(), R.string.unknown_error);
                }
            });
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (bag != null) {
            bag.clearTargets();
        }
        super.onDestroyView();
    }
}
