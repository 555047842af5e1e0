/*
 * Asks the user for a movement reason and a decimal quantity, and passes both to a listener when
 * the user confirms. createView loads the reasons through the DAO, filtered to active, manually
 * usable reasons for the customer store type and the given purpose, and sets the quantity picker's
 * range and starting value from the arguments. The confirm handler is attached in onShow so that
 * it can keep the dialog open with a toast while no reason is chosen. The listener is held only in
 * a field set by setOnRemovalConfirmedListener, not in the arguments.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.filters.SkuMovementReasonFilter;

import java.util.List;
import java.util.UUID;

/**
 * Registers itself as the show listener so it can replace the positive button's default
 * dismiss-on-click behavior.
 */
public class StoreRemovalDialogFragment extends DialogFragmentBase implements DialogInterface.OnShowListener {
    private static final String EXTRAS_TITLE = "StoreRemovalDialogFragment.Title";
    private static final String EXTRAS_PURPOSE_ID = "StoreRemovalDialogFragment.PurposeId";
    private static final String EXTRAS_MAX_COUNT = "StoreRemovalDialogFragment.MaxCount";
    private static final String EXTRAS_ALLOW_DECIMAL_VALUE = "StoreRemovalDialogFragment.AllowDecimalValue";
    private Spinner reason;
    /**
     * The list it wraps may start with a null placeholder entry (see createView).
     */
    SimpleEntityAdapter<SkuMovementReason> adapter;
    private DecimalNumberPicker count;
    /**
     * Optional: when it is null, confirming just closes the dialog.
     */
    private OnRemovalConfirmedListener _onRemovalConfirmedListener = null;

    /**
     * purposeId must not be null because it is stored as its string form. maxCount is both the
     * picker's upper bound and its starting value.
     */
    public static StoreRemovalDialogFragment newInstance(String title, UUID purposeId, SfaDecimal maxCount, boolean allowDecimalValue) {
        StoreRemovalDialogFragment result = new StoreRemovalDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_TITLE, title);
        args.putString(EXTRAS_PURPOSE_ID, purposeId.toString());
        args.putSerializable(EXTRAS_MAX_COUNT, maxCount);
        args.putBoolean(EXTRAS_ALLOW_DECIMAL_VALUE, allowDecimalValue);
        result.setArguments(args);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = createView();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(EXTRAS_TITLE));
        builder.setView(view);
        // Null listener here; onShow installs the real one. Cancel keeps the builder's default
        // close-on-click.
        builder.setPositiveButton(getString(R.string.apply), null);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog result = builder.create();
        result.setOnShowListener(this);
        return result;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null item is the placeholder inserted in createView; returning without
                // dismissing leaves the dialog open for another try.
                if (adapter.getItem(reason.getSelectedItemPosition()) == null) {
                    ScreenUtils.showToast(getContext(), R.string.select_pos_error_reason);
                    return;
                }

                // A count of zero closes the dialog without notifying the listener. For example,
                // with maxCount 5 and the picker lowered to 0, nothing is reported.
                if (reason.getSelectedItemPosition() != AdapterView.INVALID_POSITION && count.getCurrentValue().moreThan(SfaDecimal.ZERO)) {
                    SkuMovementReason selectedReason = adapter.getItem(reason.getSelectedItemPosition());
                    if (_onRemovalConfirmedListener != null) {
                        _onRemovalConfirmedListener.onRemovalConfirmed(selectedReason, count.getCurrentValue());
                    }
                }
                // Closes after any real reason is chosen, whether or not the listener was called.
                dialog.dismiss();
            }
        });
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.store_removal, null);

        reason = (Spinner) view.findViewById(R.id.reason);

        count = (DecimalNumberPicker) view.findViewById(R.id.count);
        // Allowed values run from zero to maxCount, and the picker starts at maxCount, so by
        // default the whole quantity is taken.
        count.setRange(SfaDecimal.ZERO, (SfaDecimal) getArguments().getSerializable(EXTRAS_MAX_COUNT), false);
        count.setAllowDecimalValue(getArguments().getBoolean(EXTRAS_ALLOW_DECIMAL_VALUE, false));
        count.setCurrentValue((SfaDecimal) getArguments().getSerializable(EXTRAS_MAX_COUNT));

        SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
        filter.state = EntityState.Active;
        filter.SourceStoreTypeId = CatalogContainer.SkuStoreTypes.CUSTOMER;
        filter.PurposeId = UUID.fromString(getArguments().getString(EXTRAS_PURPOSE_ID));
        filter.IsForManualUsage = true;
        // The list returned here is modified in place below.
        List<SkuMovementReason> reasons = SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter);
        // with more than one choice (or none) an empty "select" entry goes first
        if (reasons.size() != 1) {
            // With exactly one reason, it sits at position 0, which the spinner selects by
            // default, so confirm works without touching the spinner. With none, the placeholder
            // is the only entry and confirm always shows the toast.
            reasons.add(0, null);
        }

        adapter = new SimpleEntityAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, android.R.layout.simple_list_item_1, reasons);
        adapter.setFormatter(new DefaultNameFormatter<SkuMovementReason>(R.string.select_pos_issue_reason));
        reason.setAdapter(adapter);

        return view;
    }

    /**
     * Must be called by whoever shows the dialog. It is not saved in the arguments, so only a live
     * instance has it.
     */
    public void setOnRemovalConfirmedListener(OnRemovalConfirmedListener onRemovalConfirmedListener) {
        _onRemovalConfirmedListener = onRemovalConfirmedListener;
    }

    public interface OnRemovalConfirmedListener {
        void onRemovalConfirmed(SkuMovementReason movementReason, SfaDecimal count);
    }
}
