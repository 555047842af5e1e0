/*
 * Dialog for editing a customer's postal address and district. The customer id travels in the
 * fragment arguments. The dialog inflates its form, fills a district spinner with active districts
 * plus a leading empty choice, and loads the customer into the fields. On apply it reloads the
 * customer, copies every field back and saves. Cancel discards the edits.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.filters.DistrictFilter;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class AddressEditFragment extends DialogFragmentBase {

    /**
     * Argument key for the customer id, written by newInstance and read whenever the customer is
     * loaded.
     */
    private static final String EXTRAS_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.AddressEditFragment.CustomerId";

    private TextView title;
    private EditText street;
    private EditText city;
    private EditText zip;
    private EditText landRegister;
    private EditText houseNo;
    private Spinner district;

    /**
     * Kept as a field because updateData needs it to map the customer's district id to a spinner
     * position.
     */
    private SimpleEntityAdapter<District> districtAdapter;

    /**
     * Use this factory rather than the constructor. Without the id argument, both loading the form
     * and applying it throw from requireNonNull.
     */
    public static AddressEditFragment newInstance(
            final UUID customerId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_CUSTOMER_ID, customerId);

        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with no parent because AlertDialog hosts the view itself.
        View view = inflater.inflate(R.layout.address_edit_fragment, null);
        findViews(view);
        // loadDistricts must run after findViews, which sets the spinner, and before updateData,
        // which needs the adapter to select the customer's district.
        loadDistricts();
        updateData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The customer is loaded again here rather than kept from updateData, so the save applies
        // to the stored record as it is at tap time.
        builder.setPositiveButton(getString(R.string.apply), (dialog, which) -> {
            Customer customer = SfaApp.getInstance().getDao(Customer.class).load((UUID) Objects.requireNonNull(getArguments()).getSerializable(EXTRAS_CUSTOMER_ID));
            customer.setAddressStreet(street.getText().toString());
            customer.setAddressCity(city.getText().toString());
            customer.setAddressZip(zip.getText().toString());
            customer.setAddressLandRegistryNumber(landRegister.getText().toString());
            customer.setAddressHouseNumber(houseNo.getText().toString());
            // The leading null entry stands for "not assigned", so choosing it clears the
            // customer's district.
            customer.setDistrictId(district.getSelectedItem() == null ? null : ((District) district.getSelectedItem()).getId());
            customer.save();
        });
        // A null listener just closes the dialog, leaving the customer unchanged.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.title);
        street = view.findViewById(R.id.street);
        city = view.findViewById(R.id.city);
        zip = view.findViewById(R.id.zip);
        landRegister = view.findViewById(R.id.landRegister);
        houseNo = view.findViewById(R.id.houseNo);
        district = view.findViewById(R.id.district);
    }

    private void updateData() {
        // Reads the same argument as the apply handler and throws if the fragment has no
        // arguments.
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load((UUID) Objects.requireNonNull(getArguments()).getSerializable(EXTRAS_CUSTOMER_ID));
        title.setText(customer.getName());
        street.setText(customer.getAddressStreet());
        city.setText(customer.getAddressCity());
        zip.setText(customer.getAddressZip());
        landRegister.setText(customer.getAddressLandRegistryNumber());
        houseNo.setText(customer.getAddressHouseNumber());
        // Selection is looked up by district id. This works for an unassigned customer too, since
        // the list starts with a null entry.
        district.setSelection(districtAdapter.getPosition(customer.getDistrictId()));
    }

    private void loadDistricts() {
        DistrictFilter filter = new DistrictFilter();
        filter.state = EntityState.Active;
        List<District> districts = SfaApp.getInstance().getDao(District.class).getByFilter(filter);
        // The null at index 0 is rendered with the not_assigned text. It shifts every real
        // district down by one position.
        districts.add(0, null);

        districtAdapter = Utils.createSimpleEntityAdapter(getActivity(), districts, new DefaultNameFormatter(R.string.not_assigned));
        district.setAdapter(districtAdapter);
    }

}
