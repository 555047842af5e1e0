/*
 * Shows a modal dialog while a route-optimization request runs through RequestService, then
 * reports the outcome to a Listener. newInstance serializes the stops into the fragment arguments,
 * and onCreateDialog reads them back, builds the dialog and starts the service with that payload.
 * Between onResume and onPause the fragment is registered for request-state callbacks. Each
 * callback closes the dialog and hands success or failure to the target fragment, or to the
 * hosting activity when there is none.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.json.UUIDTransformer;
import cz.solmetro.amber.sync.RequestService;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

import flexjson.JSONSerializer;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class TripOptimizeFragment extends DialogFragmentBase implements RequestService.RequestStateChangedListener {
    public static final String EXTRAS_Request = "cz.solmetro.sfa.ui.activity.TripOptimizeFragment.Request";

    /**
     * Fails fast with ClassCastException if a non-null target does not implement Listener; a null
     * target is accepted and later resolves to the activity. The stop list becomes JSON here, so
     * the arguments hold only a string.
     */
    public static TripOptimizeFragment newInstance(Fragment target, List<TripOptimizeRequestItem> routeToOprimize) {
        if (target != null) {
            if(!(target instanceof Listener)){
                throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
            }
        }

        Bundle args = new Bundle();
        args.putString(EXTRAS_Request, createJson(routeToOprimize));

        TripOptimizeFragment fragment = new TripOptimizeFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    /**
     * Builds the request body by hand around the flexjson output: an object whose RouteToOptimize
     * is the serialized item array, with UUIDs passed through UUIDTransformer, and whose
     * TimeWindowsOptimizationAllowed is fixed to true.
     */
    private static String createJson(List<TripOptimizeRequestItem> routeToOprimize) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"RouteToOptimize\" : ");
        sb.append(new JSONSerializer().transform(new UUIDTransformer(), UUID.class).serialize(routeToOprimize));
        sb.append(", \"TimeWindowsOptimizationAllowed\": true}");

        return sb.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = createView();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.trip_optimize);
        builder.setView(content);

        // Cancelling reports failure to the listener without waiting for any response.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTarget().onFailure(TripOptimizeFragment.this);
            }
        });

        // The request is sent whenever the dialog is built, with the newInstance arguments as
        // payload under the name RouteOptimizationRequest.
        Intent requestServiceIntent = new Intent(getActivity(), RequestService.class);
        String request = getArguments().getString(EXTRAS_Request);

        Bundle extras = new Bundle();
        extras.putString("name", "RouteOptimizationRequest");
        extras.putString("payload", request);
        requestServiceIntent.putExtras(extras);

        getActivity().startService(requestServiceIntent);

        return builder.create();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.trip_optimize_fragment, null);
    }

    private Listener getTarget()
    {
        // Without a target fragment the activity must implement Listener, otherwise this cast
        // throws ClassCastException.
        return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
    }

    @Override
    public void onRequestStateChanged(final Object result) {
        // Any state change is taken as the final answer, so the dialog closes before the listener
        // call is posted to the UI thread.
        getDialog().dismiss();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result means failure; any other result must be a JSONObject, which is
                // parsed into TripOptimizeResult.
                if (result == null) {
                    getTarget().onFailure(TripOptimizeFragment.this);
                } else {
                    TripOptimizeResult tripOptimizeResult = new TripOptimizeResult((JSONObject) result);
                    getTarget().onSuccess(TripOptimizeFragment.this, tripOptimizeResult);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairing this with the registration in onResume means results that arrive while the
        // fragment is paused are not delivered to it.
        RequestService.removeStateChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        RequestService.addStateChangedListener(this);
    }

    public interface Listener {
        void onSuccess(TripOptimizeFragment fragment, TripOptimizeResult result);

        void onFailure(TripOptimizeFragment fragment);
    }

}
