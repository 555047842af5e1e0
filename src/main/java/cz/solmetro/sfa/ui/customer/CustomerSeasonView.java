/*
 * Presents one month of a customer's seasonal opening as a label and a checkbox. updateControls
 * must run first, because it sets the customer id and month, fills both controls, and registers
 * the listeners. Ticking the checkbox writes the value through the month's customer attribute. An
 * IS_OPEN change on that month's season refreshes the checkbox, and the DESTROY activity state
 * unregisters the property listener. The Customer is reloaded through the DAO by id on each use.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.MonthName;
import cz.solmetro.sfa.entities.base.CustomerSeasonBase;
import cz.solmetro.sfa.ui.listeners.IActivityStateChangeListener;

import java.util.UUID;

public class CustomerSeasonView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, PropertyChangeListener, IActivityStateChangeListener {

    private MonthName _monthName;

    private TextView lblMonthName;

    private CheckBox chbEnabled;

    private UUID _customerId;

    private Fragment _parentFragment;

    public CustomerSeasonView(Context context) {
        super(context);
        init();
    }

    public CustomerSeasonView(Context context, AttributeSet attrs) {
        // The attribute set is not passed to super, so attributes given in a layout file do not
        // reach LinearLayout.
        super(context);
        init();
    }

    public Customer getCustomer() {
        return SfaApp.getInstance().getDao(Customer.class).load(_customerId);
    }

    public MonthName getMonthName() { return _monthName; }


    public void setParentFragment(Fragment parentFragment){

        _parentFragment = parentFragment;
    }

    @Override
    public void onActivityStateChanged(State state) {
        switch(state) {
            case DESTROY:
                // This needs updateControls to have set _monthName and _customerId, so that the
                // same season object that was registered is found.
                getCustomer().getSeason(_monthName).removePropertyChangeListener(this);
                break;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Events from any object other than this month's season, compared by equals against a
        // freshly loaded season, are ignored.
        if(!getCustomer().getSeason(_monthName).equals(propertyChangeEvent.getSource())) {
            return;
        }

        for(PropertyChange change : propertyChangeEvent.getChanges()) {
            if(change.getProperty().equals(CustomerSeasonBase.Properties.IS_OPEN)) {
                // Only an IS_OPEN change refreshes the checkbox; other properties of the season
                // are ignored.
                _monthName.getCustomerAttribute().updateControl(null, chbEnabled, getCustomer());

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(compoundButton.equals(chbEnabled)) {
            _monthName.getCustomerAttribute().updateValue(getCustomer(), isChecked);
        }
    }

    public void updateControls(Customer customer, MonthName monthName, boolean isEnabled) {
        _customerId = customer.getId();
        _monthName = monthName;

        CustomerSeasonBase.Properties.MONTH_VALUE.updateControlText(lblMonthName, _monthName);
        _monthName.getCustomerAttribute().updateControl(null, chbEnabled, getCustomer());

        // On the first call the checked-change listener is registered only after the initial fill
        // above, so that fill does not write the value back.
        initListeners();

        chbEnabled.setEnabled(isEnabled);
    }

    private void init() {
        // The layout is inflated with this view as the attached root, so its children become
        // children of this LinearLayout.
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.customer_season_item_view, this, true);

        lblMonthName = (TextView)findViewById(R.id.lblMonthName);
        chbEnabled   = (CheckBox)findViewById(R.id.chbEnabled);
    }

    private void initListeners() {
        chbEnabled.setOnCheckedChangeListener(this);

        getCustomer().getSeason(_monthName).addPropertyChangeListener(this);
    }
}
