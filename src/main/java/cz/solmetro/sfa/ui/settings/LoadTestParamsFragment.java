/*
 * Edits the load-test parameters and saves them on every change. The stored parameters are read
 * once in onFindViews and shown in five number pickers and a text field; only after that are
 * listeners attached, and each listener calls save. Saving writes every control back into the same
 * parameter object, stores it in preferences and tells the load-test service to reload its
 * parameters.
 */
package cz.solmetro.sfa.ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.loadtest.LoadTestParams;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;

public class LoadTestParamsFragment extends FragmentBase {
    @Override
    protected int getLayoutResId() {
        return R.layout.loadtest_params;
    }

    @IView
    NumberPicker full_sync_number;

    @IView
    NumberPicker incremental_sync_number;

    @IView
    NumberPicker interval;

    @IView
    NumberPicker delay;

    @IView
    NumberPicker totalnumber;

    @IView
    EditText logins;

    /**
     * Parameter object loaded from preferences in onFindViews. save writes into it, so it must be
     * loaded before any listener can fire.
     */
    private LoadTestParams _params;

    /**
     * Copies all six controls, not only the one that changed, so the stored parameters always
     * match the whole screen. Interval and delay are taken as int values.
     */
    private void save() {
        _params.numberOfFullSync = full_sync_number.getCurrentValue();
        _params.numberOfIncrementalSync = incremental_sync_number.getCurrentValue();
        _params.interval = interval.getCurrentValue().intValue();
        _params.delayInMiliseconds = delay.getCurrentValue().intValue();
        _params.totalNumberOfSync = totalnumber.getCurrentValue();
        _params.loginNames = logins.getText().toString();

        SfaPreferences.setLoadTestParams(_params);

        SyncLoadTestService.refreshParams();
    }

    @Override
    protected void onFindViews(View view) {
        super.onFindViews(view);

        _params = SfaPreferences.getLoadTestParams();
        // Controls are filled before the listeners are attached, so setting the initial values
        // cannot trigger a save.
        fillControls();

        full_sync_number.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker numberPicker, Integer oldValue, Integer newValue) {
                save();
            }
        });

        incremental_sync_number.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker numberPicker, Integer oldValue, Integer newValue) {
                save();
            }
        });

        interval.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker numberPicker, Integer oldValue, Integer newValue) {
                save();
            }
        });

        delay.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker numberPicker, Integer oldValue, Integer newValue) {
                save();
            }
        });

        totalnumber.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker numberPicker, Integer oldValue, Integer newValue) {
                save();
            }
        });

        // Saves after each text edit, so typing login names stores and reloads the parameters once
        // per keystroke.
        logins.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                save();
            }
        });

    }

    /**
     * Sets each picker's range before its value. Full and incremental sync counts allow 0 to
     * 10000; interval, delay and total count allow 0 to 1000000. The stored interval and delay are
     * cast to int before they are shown.
     */
    private void fillControls() {
        full_sync_number.setRange(0, 10000, false);
        full_sync_number.setCurrentValue(_params.numberOfFullSync);

        incremental_sync_number.setRange(0, 10000, false);
        incremental_sync_number.setCurrentValue(_params.numberOfIncrementalSync);

        interval.setRange(0, 1000000, false);
        interval.setCurrentValue((int) _params.interval);

        delay.setRange(0, 1000000, false);
        delay.setCurrentValue((int) _params.delayInMiliseconds);

        totalnumber.setRange(0, 1000000, false);
        totalnumber.setCurrentValue(_params.totalNumberOfSync);

        logins.setText(_params.loginNames);

    }
}
