/*
 * Dialog for editing one BusinessRequestTrace. newInstance stores the trace id and the target
 * fragment. onCreateDialog builds the view, fills the state spinner and the resolution-info
 * spinner, loads the trace and selects its current values. Apply copies the comment and both
 * spinner choices onto the trace, saves it through the DAO and then notifies the Listener; Cancel
 * only notifies. The Listener is the target fragment or, when none is set, the activity.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.BusinessRequestTrace;
import cz.solmetro.sfa.filters.BusinessRequestResolutionInfoFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BusinessRequestTraceFragment extends DialogFragmentBase {
    /**
     * Argumenty
     */
    public final static String EXTRAS_REQUEST_TRACE = "cz.solmetro.sfa.ui.businessrequest.BusinessRequestTraceFragment.requestTrace";

    //Objekty na obrazovce
    private EditText lblResolutionComment;
    private Spinner spResolutionInfo;
    private Spinner spState;

    /**
     * Kept as fields so updateData can map the trace's current values to spinner positions.
     */
    private SimpleObjectAdapter<BusinessRequestResolutionInfo> _infoAdapter;
    private SimpleObjectAdapter<BusinessRequestState> _stateAdapter;

    /**
     * onPositiveClick receives the trace after it has been saved; onNegativeClick receives the
     * clicked button id as its selection.
     */
    public interface Listener {
        void onPositiveClick(BusinessRequestTraceFragment dialog, BusinessRequestTrace trace);

        void onNegativeClick(BusinessRequestTraceFragment dialog, Integer selection);
    }


    /**
     * A null target throws IllegalArgumentException, and a target that does not implement Listener
     * throws ClassCastException with a descriptive message. The target is registered with request
     * code 0.
     */
    public static BusinessRequestTraceFragment newInstance(Fragment target, UUID uuid) {
        if (target == null)
            throw new IllegalArgumentException();

        if (target != null && !(target instanceof Listener))
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));

        Bundle arguments = new Bundle();
        // The id is stored as a Serializable and cast back to UUID in onCreateDialog.
        arguments.putSerializable(EXTRAS_REQUEST_TRACE, uuid);

        BusinessRequestTraceFragment requestTraceFragmentFragment = new BusinessRequestTraceFragment();
        requestTraceFragmentFragment.setArguments(arguments);

        requestTraceFragmentFragment.setTargetFragment(target, 0);

        return requestTraceFragmentFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Výchozí hodnoty
        View view = createView();
        // Order matters: views must be found before the spinners get adapters, and both adapters
        // must exist before updateData looks up positions.
        findViews(view);
        loadStates();
        loadInfo();

        // Declared final so the Apply handler edits and saves this same loaded instance.
        final BusinessRequestTrace trace = getDao(BusinessRequestTrace.class).load((UUID) getArguments().getSerializable(EXTRAS_REQUEST_TRACE));
        updateData(trace);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                trace.setResolutionComment(lblResolutionComment.getText().toString());
                // Choosing the leading null entry stores no resolution info on the trace.
                trace.setResolutionInfo(spResolutionInfo.getSelectedItem() == null ? null : (BusinessRequestResolutionInfo) spResolutionInfo.getSelectedItem());
                trace.setRequestState(spState.getSelectedItem() != null ? (BusinessRequestState) spState.getSelectedItem() : null);
                // Saved before the listener is called, so the listener works with persisted data.
                getDao(BusinessRequestTrace.class).save(trace);

                getTarget().onPositiveClick(BusinessRequestTraceFragment.this, trace);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Forwards the dialog button id as the selection argument.
                getTarget().onNegativeClick(BusinessRequestTraceFragment.this, id);
            }
        });

        return builder.create();
    }


    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog builder hosts the view.
        return inflater.inflate(R.layout.businnes_request_trace_fragment, null);
    }

    private void findViews(View view) {
        lblResolutionComment = (EditText) view.findViewById(R.id.lblResolutionComment);
        spResolutionInfo = (Spinner) view.findViewById(R.id.spResolutionInfo);
        spState = (Spinner) view.findViewById(R.id.spState);
    }

    private void updateData(BusinessRequestTrace trace) {
        lblResolutionComment.setText(trace.getResolutionComment());
        spResolutionInfo.setSelection(_infoAdapter.getPosition(trace.getResolutionInfo()));
        spState.setSelection(_stateAdapter.getPosition(trace.getRequestState()));
    }

    private Listener getTarget() {
        // Falls back to the activity when there is no target fragment; the cast fails if the
        // resulting object does not implement Listener.
        return (Listener) (getTargetFragment() == null ? getActivity() : getTargetFragment());
    }

    private void loadStates() {
        // Načíst stavy požadavků
        List<BusinessRequestState> states = new ArrayList<>();
        // Only OPEN and RESOLVED are offered, so a trace in any other state has no matching
        // spinner entry.
        states.add(BusinessRequestState.OPEN);
        states.add(BusinessRequestState.RESOLVED);
        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter());
        spState.setAdapter(_stateAdapter);
    }

    private void loadInfo() {
        // Načíst aktivní typy informací
        BusinessRequestResolutionInfoFilter filter = new BusinessRequestResolutionInfoFilter();
        // Only active resolution infos are listed; a null entry is inserted at position 0 before
        // the adapter is built.
        filter.state = EntityState.Active;
        List<BusinessRequestResolutionInfo> info = getDao(BusinessRequestResolutionInfo.class).getByFilter(filter);

        // Vložit null hodnotu na začátek seznamu
        info.add(0, null);

        // The formatter is given R.string.not_assigned, together with a list that starts with the
        // null entry.
        _infoAdapter = Utils.createSimpleObjectAdapter(getActivity(), info, new DefaultNameFormatter(R.string.not_assigned));
        spResolutionInfo.setAdapter(_infoAdapter);
    }
}
