/*
 * Lets the user choose how the activity map colours its markers and whether the frequency-expired
 * option is on. onActivityCreated fills the spinner and loads both current values from
 * SfaPreferences. Apply writes them back, asks the target fragment to refresh its day and closes
 * the dialog, while Cancel closes it without saving. newInstance sets the target fragment, and
 * Apply casts it to TourplanSectionFragment, so the dialog must be created through newInstance
 * with a fragment of that type. onResume makes the dialog span the full screen width on phones and
 * half of it on tablets.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.MapColorIndicates;

import java.util.ArrayList;
import java.util.List;

public class ActivityMapSettingsDialog extends DialogFragmentBase implements View.OnClickListener {

    @IView
    private Spinner spColorIndicates;
    private SimpleObjectAdapter<MapColorIndicates> _mapColorIndicatesAdapter;
    @IView
    private CheckBox chbFrequencyExpired;
    @IView
    private Button btnApply;
    @IView
    private Button btnCancel;

    public static ActivityMapSettingsDialog newInstance(Fragment parentFragment) {
        ActivityMapSettingsDialog dialog = new ActivityMapSettingsDialog();
        dialog.setTargetFragment(parentFragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.map_settings);

        return dialog;
    }

    @Override
    public void onResume() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final int width;
            DisplayMetrics metrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float screenFactor = 1.0f;
            // For example, a 1200 px wide tablet gives a 600 px dialog, and a 1080 px phone gives
            // 1080 px.
            if (TabletUtils.isTablet(getActivity())) {
                screenFactor = 0.5f;
            }
            width = Math.round(metrics.widthPixels * screenFactor);
            // The window's current height is reused so only the width changes.
            final int height = dialog.getWindow().getAttributes().height;
            dialog.getWindow().setLayout(width, height);
        }
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.map_settings_dialog;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadColorIndicates();
        // loadColorIndicates must run first, because it creates the adapter that getPosition uses
        // to find the saved preference.
        spColorIndicates.setSelection(_mapColorIndicatesAdapter.getPosition(SfaPreferences.getMapColorIndicates()));
        chbFrequencyExpired.setChecked(SfaPreferences.getMapSettingsFrequencyExpired());
    }

    private void loadColorIndicates() {
        // The order of insertion fixes the spinner positions for the three choices TYPE, SEGMET
        // and RELATION.
        List<MapColorIndicates> mapTypes = new ArrayList<>();
        mapTypes.add(MapColorIndicates.TYPE);
        mapTypes.add(MapColorIndicates.SEGMET);
        mapTypes.add(MapColorIndicates.RELATION);
        _mapColorIndicatesAdapter = Utils.createSimpleObjectAdapter(
                getActivity(), mapTypes, new DefaultNameFormatter(R.string.not_assigned));
        spColorIndicates.setAdapter(_mapColorIndicatesAdapter);

    }

    @Override
    public void onClick(View v) {
        // The clicked view is identified by comparing its id with the ids of the two buttons.
        if (v.getId() == btnApply.getId()) {

            // Both preferences are saved before refreshDay, so the refreshed day reads the new
            // values.
            SfaPreferences.setMapSettingsFrequencyExpired(chbFrequencyExpired.isChecked());
            SfaPreferences.setMapColorIndicates((MapColorIndicates) spColorIndicates.getSelectedItem());
            ((TourplanSectionFragment) getTargetFragment()).refreshDay();
            this.dismiss();

        } else if (v.getId() == btnCancel.getId()) {
            // Cancel leaves both preferences unchanged.
            this.dismiss();
        }
    }

}
