/*
 * Shows one journey log record, loaded by the UUID in the fragment arguments, as read-only labels
 * bound through the @IView fields, and opens an edit dialog when the main panel is tapped.
 * onActivityCreated loads the record and fills the labels. When the dialog calls back through
 * update(), the record is loaded again from the DAO, a host activity that is an IMasterContainer
 * is asked to refresh that item, and the labels are filled again.
 */
package cz.solmetro.sfa.ui.journeylog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cz.solmetro.amber.formatters.DateTimeFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.JourneyLog;
import cz.solmetro.sfa.entities.Vehicle;
import cz.solmetro.sfa.ui.IMasterContainer;

import java.util.UUID;

public class JourneyLogDetailFragment extends FragmentBase implements JourneyLogEditDialog.Listener  {

    public static JourneyLogDetailFragment newInstance() {
        return new JourneyLogDetailFragment();
    }

    @IView
    TextView lblCreateDateTime;
    @IView
    TextView lblMakeMark;
    @IView
    TextView lblPurpose;
    @IView
    TextView lblUser;

    @IView
    TextView lblStartLocation;
    @IView
    TextView lblEndLocation;
    @IView
    TextView lblStartDateTime;
    @IView
    TextView lblEndDateTime;
    @IView
    TextView lblOdometer;
    @IView
    TextView lblChangeOdometer;
    @IView
    TextView lblVehicleName;
    @IView
    TextView lblTradeMark;
    @IView
    TextView lblJourneyType;
    @IView
    TextView lblVin;

    @IView
    View pnlMain;

    private DateTimeFormatter _dateTimeFormatter = new DateTimeFormatter();

    @Override
    protected int getLayoutResId() {
        return R.layout.journey_log_detail_fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() == null) {
            // Arguments are required because the record id comes only from them, so a fragment
            // created without a bundle fails here.
            throw new IllegalArgumentException();
        }

        final JourneyLog journeyLog = getJourneyLog();
        updateJournyLog(journeyLog);

        // The dialog always gets the record loaded at creation time, since the lambda captures
        // this local and update() never replaces it.
        pnlMain.setOnClickListener(v -> {
            JourneyLogEditDialog.newInstance(null, journeyLog).show(getChildFragmentManager(), "EditJourneyLog");
        });
    }

    private void updateJournyLog(JourneyLog jl) {

        // The journey type supplies a string resource id, so setText shows the resource text
        // rather than a raw value.
        lblJourneyType.setText(jl.getJourneyType().getResourceId());
        lblUser.setText(jl.getUser().getName());
        lblCreateDateTime.setText(_dateTimeFormatter.format(getContext(), jl.getCreatedDateTime()));
        lblStartLocation.setText(jl.getStartLocation());
        lblEndLocation.setText(jl.getEndLocation());
        lblStartDateTime.setText(_dateTimeFormatter.format(getContext(), jl.getStartDateTime()));
        lblEndDateTime.setText(_dateTimeFormatter.format(getContext(), jl.getEndDateTime()));

        // The two formatted odometer readings are joined with " - ", and the change on the next
        // line gets a " km" suffix.
        lblOdometer.setText(TextUtils.formatDecimal(jl.getStartOdometer()) + " - " + TextUtils.formatDecimal(jl.getEndOdometer()));
        lblChangeOdometer.setText(TextUtils.formatDecimal(jl.getChangeOdometer()) + " km");
        lblPurpose.setText(jl.getPurpose());

        Vehicle v = jl.getVehicle();
        lblVehicleName.setText(v.getName());
        lblMakeMark.setText(v.getMakeMark());
        lblTradeMark.setText(v.getTradeName());
        lblVin.setText(v.getVIN());
    }

    /**
     * Reads the UUID stored under the provider's item-id key and loads the record from the DAO on
     * every call. It returns null when that key is absent.
     */
    private JourneyLog getJourneyLog() {
        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            UUID id = ((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
            return getDao(JourneyLog.class).load(id);
        }
        return null;
    }


    @Override
    public void update() {
        // Only a host that implements IMasterContainer is asked to refresh its entry for this id;
        // any other host just sees the labels refilled.
        if (getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).refreshItem(getJourneyLog().getId());
        }
        updateJournyLog(getJourneyLog());
    }
}
