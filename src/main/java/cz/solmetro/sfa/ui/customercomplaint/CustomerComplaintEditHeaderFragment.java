/*
 * Shows and edits the header fields of one customer complaint, whose ID and activity ID come from
 * the fragment arguments through the nested Args class. onActivityCreated loads the complaint once
 * to fill captions, text fields, a checkbox and three spinners. Whether the complaint is read-only
 * for the given activity decides which controls are enabled and which panels are shown. Every edit
 * listener reloads the complaint by ID, sets one field and saves at once. The totals are filled
 * later by an EntityLoader started at the end of setup and handled in onLoadFinished.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.common.text.ResourceText;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.base.CustomerComplaintSolution;
import cz.solmetro.sfa.entities.base.CustomerComplaintState;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.filters.CustomerComplaintTypeFilter;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.customercompensation.CustomerCompensationDiscountStep;
import cz.solmetro.sfa.ui.storeactivity.PosStoreStep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own loader callback, so the loader started in onActivityCreated reports back to
 * onLoadFinished in this class.
 */
public final class CustomerComplaintEditHeaderFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CustomerComplaint>>  {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager;
        // getView() is only usable after this returns.
        return inflater.inflate(R.layout.customer_complaint_edit_header_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The complaint loaded here is only used to fill initial values and build the controls;
        // every listener below loads its own copy when it fires.
        Args args = new Args(getArguments());
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load(args.customerComplaintId());

        // updateCaption declares IOException, so all captions share one try block; a failure skips
        // the remaining captions but is only logged, and the rest of setup still runs.
        try {
            updateCaption(R.id.lblCodeLabel, R.string.code);
            updateCaption(R.id.lblNameLabel, R.string.name);
            updateCaption(R.id.lblTypeLabel, R.string.type);
            updateCaption(R.id.lblIsImportedLabel, R.string.is_imported);
            updateCaption(R.id.lblSolutionLabel, R.string.complaint_solution);
            updateCaption(R.id.lblTotalPriceLabel, R.string.total_price);
            updateCaption(R.id.lblTotalDiscountLabel, R.string.discount);
            updateCaption(R.id.lblTotalCompensationLabel, R.string.total_compensation);
            updateCaption(R.id.lblItemsNumberLabel, R.string.complaint_items_number);
            updateCaption(R.id.lblSolutionAcceptedLabel, R.string.solution_accepted);
            updateCaption(R.id.lblStateLabel, R.string.state);
            updateCaption(R.id.lblDescriptionLabel, R.string.description);
            updateCaption(R.id.lblCustomerContactNameLabel, R.string.customer_contact_name);
            updateCaption(R.id.lblCustomerContactRoleLabel, R.string.customer_contact_role);
        } catch (Exception ex) {
            LogMessage.logException(ex);
        }

        // The code panel is visible exactly when the complaint is read-only for this activity; the
        // solution-accepted and state panels follow the same rule.
        getView().findViewById(R.id.pnlCode).setVisibility(complaint.isReadOnly(args.activityId()) ? View.VISIBLE : View.GONE);

        ((TextView) getView().findViewById(R.id.lblCode)).setText(complaint.getCode());

        EditText txtName = ((EditText) getView().findViewById(R.id.txtName));
        txtName.setEnabled(!complaint.isReadOnly(args.activityId()));
        txtName.setText(complaint.getName());
        // When the is_hubert_custom boolean resource is true, the name stays disabled even for an
        // editable complaint, and no listener is attached, so the name is never saved from here.
        if (getResources().getBoolean(R.bool.is_hubert_custom)) {
            txtName.setEnabled(false);
        }else {
            // Saving on focus loss reloads the complaint by ID rather than reusing the setup
            // snapshot, so each save starts from the stored record, which other listeners may have
            // saved since setup.
            txtName.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    EditText editText = getView().findViewById(R.id.txtName);
                    CustomerComplaint compliant = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                    compliant.setName(editText.getText().toString());
                    compliant.save();
                }
            });
        }

        loadType(complaint, args.activityId());

        ((TextView) getView().findViewById(R.id.lblIsImported)).setText(complaint.getIsImported() ? R.string.yes : R.string.no);

        loadSolution(complaint, args.activityId());

        loadState(complaint, args.activityId());

        // The solution-accepted checkbox is never disabled; it only gets a saving listener when
        // the complaint is read-only, the same case in which its panel is visible.
        getView().findViewById(R.id.pnlSolutionAccepted).setVisibility(complaint.isReadOnly(args.activityId()) ? View.VISIBLE : View.GONE);
        CheckBox solutionAcceptedCheckBox = (CheckBox) getView().findViewById(R.id.chbSolutionAccepted);
        // The checked state is set before the listener is attached, so filling the initial value
        // does not trigger a save.
        solutionAcceptedCheckBox.setChecked(complaint.isSolutionAccepted());
        if (complaint.isReadOnly(args.activityId())) {
            solutionAcceptedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    CheckBox solutionAcceptedCheckBox =  getView().findViewById(R.id.chbSolutionAccepted);
                    CustomerComplaint compliant = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                    compliant.setSolutionAccepted(solutionAcceptedCheckBox.isChecked());
                    compliant.save();
                }
            });
        }

        EditText txtDesctiption = ((EditText) getView().findViewById(R.id.txtDescription));
        txtDesctiption.setEnabled(!complaint.isReadOnly(args.activityId()));
        txtDesctiption.setText(complaint.getDescription());
        // This listener is attached even when the field is disabled; a disabled EditText cannot
        // take focus, so in that case it never saves.
        txtDesctiption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    EditText editText = getView().findViewById(R.id.txtDescription);
                    CustomerComplaint compliant = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                    compliant.setDescription(editText.getText().toString());
                    compliant.save();
                }
            }
        });

        EditText txtCustomerContactName = ((EditText) getView().findViewById(R.id.txtCustomerContactName));
        txtCustomerContactName.setText(complaint.getCustomerContactName());
        txtCustomerContactName.setEnabled(!complaint.isReadOnly(args.activityId()));
        txtCustomerContactName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                EditText editText = getView().findViewById(R.id.txtCustomerContactName);
                CustomerComplaint compliant = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                compliant.setCustomerContactName(editText.getText().toString());
                compliant.save();
            }
        });


        EditText txtCustomerContactRole = ((EditText) getView().findViewById(R.id.txtCustomerContactRole));
        txtCustomerContactRole.setText(complaint.getCustomerContactRole());
        txtCustomerContactRole.setEnabled(!complaint.isReadOnly(args.activityId()));
        txtCustomerContactRole.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                EditText editText = getView().findViewById(R.id.txtCustomerContactRole);
                CustomerComplaint compliant = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                compliant.setCustomerContactRole(editText.getText().toString());
                compliant.save();
            }
        });

        // Total discount and total compensation are shown only while the global setting is on,
        // while total price is always shown.
        getView().findViewById(R.id.pnlTotalDiscount).setVisibility(SettingBase.getComplaintsDiscountsAndCompensationsEnabled() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.pnlTotalCompensation).setVisibility(SettingBase.getComplaintsDiscountsAndCompensationsEnabled() ? View.VISIBLE : View.GONE);


        // Loader ID 0 with no bundle: onCreateLoader reads the complaint ID from the fragment
        // arguments instead, and initLoader reuses an existing loader with this ID rather than
        // creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<EntityResult<CustomerComplaint>> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader is built with the activity as context and loads the same complaint ID that
        // onActivityCreated used.
        return new EntityLoader<>(getActivity(), CustomerComplaint.class, new Args(getArguments()).customerComplaintId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EntityResult<CustomerComplaint>> loader, EntityResult<CustomerComplaint> result) {
        // On a failed result the three total labels keep their current text; an empty string is
        // passed as the currency argument of the price formatter.
        if (result.isSuccess()) {
            ((TextView) getView().findViewById(R.id.lblTotalPrice)).setText(TextUtils.formatPriceWithCurrency(result.getEntity().getTotalPrice(), ""));
            ((TextView) getView().findViewById(R.id.lblTotalDiscount)).setText(TextUtils.formatPriceWithCurrency(result.getEntity().getTotalDiscount(), ""));
            ((TextView) getView().findViewById(R.id.lblTotalCompensation)).setText(TextUtils.formatPriceWithCurrency(result.getEntity().getTotalCompensation(), ""));
        }

    }

    /**
     * No loader data is kept in fields, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<EntityResult<CustomerComplaint>> loader) {

    }

    /**
     * Wraps the resource string in CaptionText before setting it; asString can throw IOException,
     * which callers must handle.
     */
    private void updateCaption(int captionId, int textId) throws IOException {
        ((TextView) getView().findViewById(captionId)).setText(new CaptionText(new ResourceText(getContext(), textId)).asString());
    }

    /**
     * Offers only complaint types whose state is Active and preselects the complaint's current
     * type by its adapter position; changes are saved on every item selection.
     */
    private void loadType(CustomerComplaint complaint, UUID activityId) {
        CustomerComplaintTypeFilter filter = new CustomerComplaintTypeFilter();
        filter.state = EntityState.Active;
        List<CustomerComplaintType> types = getDao(CustomerComplaintType.class).getByFilter(filter);

        SimpleEntityAdapter simpleAdapter = Utils.createSimpleEntityAdapter(getContext(), types, new DefaultNameFormatter(R.string.not_assigned));

        Spinner spinner = getView().findViewById(R.id.spType);
        spinner.setAdapter(simpleAdapter);
        spinner.setSelection(simpleAdapter.getPosition(complaint.getType()));
        // The spinner is still built and preselected for a read-only complaint, only disabled, so
        // the current type is still shown.
        spinner.setEnabled(!complaint.isReadOnly(activityId));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner is looked up again and the complaint reloaded by ID, so the saved
                // type is the one currently selected and is written onto the stored record.
                Spinner spinner = getView().findViewById(R.id.spType);
                CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                complaint.setType((CustomerComplaintType) spinner.getSelectedItem());
                complaint.save();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Lists only solutions whose enabled() is true, in the enum's declaration order, and saves a
     * new choice together with the discount and compensation values derived from it.
     */
    private void loadSolution(CustomerComplaint complaint, UUID activityId) {
        List<CustomerComplaintSolution> solutions = new ArrayList<>();
        for (CustomerComplaintSolution solution : CustomerComplaintSolution.values()) {
            if (solution.enabled()) {
                solutions.add(solution);
            }
        }

        SimpleObjectAdapter simpleAdapter = Utils.createSimpleObjectAdapter(getContext(), solutions, new DefaultNameFormatter(R.string.not_assigned));

        Spinner spinner = getView().findViewById(R.id.spSolution);
        spinner.setAdapter(simpleAdapter);
        spinner.setSelection(simpleAdapter.getPosition(complaint.getSolution()));
        spinner.setEnabled(!complaint.isReadOnly(activityId));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Spinner spinner = (Spinner) getView().findViewById(R.id.spSolution);
                CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());

                // The enum values are compared by reference; if the stored solution is already the
                // selected one, nothing is saved or recalculated.
                if (complaint.getSolution() == spinner.getSelectedItem()) {
                    return;
                }

                // The new solution is saved before the items recompute their discounts.
                complaint.setSolution((CustomerComplaintSolution) spinner.getSelectedItem());
                complaint.save();


                // Each item recomputes its discounts first, then the complaint rebuilds its own
                // values from them; the order matters because the complaint step reads the updated
                // items.
                for (CustomerComplaintItem item : complaint.getItems()) {
                    item.updateDiscounts(false);
                }
                complaint.updateByDiscounts();

                // For NOT_SET or NO_SOLUTION, every SkuMovement whose parent is this complaint is
                // set to CANCELED and saved, and only then are the compensation values recomputed.
                if (complaint.getSolution() == CustomerComplaintSolution.NOT_SET || complaint.getSolution() == CustomerComplaintSolution.NO_SOLUTION) {
                    SkuMovementFilter filter = new SkuMovementFilter();
                    filter.parentId = complaint.getId();
                    for (SkuMovement m : getDao(SkuMovement.class).getByFilter(filter)) {
                        m.setState(SkuMovementState.CANCELED);
                        m.save();
                    }

                    complaint.updateByCompensations();
                }

                // A second save stores the values recomputed above, which the first save did not
                // include.
                complaint.save();

                // Assumes this fragment sits inside a parent fragment whose child manager hosts
                // pnlDiscounts and pnlCompensations; a missing fragment is skipped, and each
                // present one is refreshed so it shows the recalculated data.
                CustomerCompensationDiscountStep discountsFragment = (CustomerCompensationDiscountStep) getParentFragment().getChildFragmentManager().findFragmentById(R.id.pnlDiscounts);
                if (discountsFragment != null) {
                    discountsFragment.updateList();
                }

                PosStoreStep compensationsFragment = (PosStoreStep) getParentFragment().getChildFragmentManager().findFragmentById(R.id.pnlCompensations);
                if (compensationsFragment != null) {
                    compensationsFragment.reload();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The state panel and its spinner exist only for a read-only complaint; otherwise the panel is
     * hidden and no listener is attached.
     */
    private void loadState(CustomerComplaint complaint, UUID activityId) {
        ViewGroup pnl = getView().findViewById(R.id.pnlState);
        if (complaint.isReadOnly(activityId)) {
            pnl.setVisibility(View.VISIBLE);
            // Only states whose isAllowed() is true are offered, in enum declaration order.
            List<CustomerComplaintState> states = new ArrayList<>();
            for (CustomerComplaintState state : CustomerComplaintState.values()) {
                if (state.isAllowed()) {
                    states.add(state);
                }
            }
            SimpleObjectAdapter simpleAdapter = Utils.createSimpleObjectAdapter(getContext(), states, new DefaultNameFormatter(R.string.not_assigned));

            Spinner spinner = getView().findViewById(R.id.spState);
            spinner.setAdapter(simpleAdapter);
            spinner.setSelection(simpleAdapter.getPosition(complaint.getState()));
            // Inside this branch isReadOnly is true, so the state spinner is always enabled here,
            // the reverse of the type and solution spinners.
            spinner.setEnabled(complaint.isReadOnly(activityId));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Like the other spinners, it reloads the complaint by ID and saves the
                    // selected state on every selection callback.
                    Spinner spinner = (Spinner) getView().findViewById(R.id.spState);
                    CustomerComplaint complaint = getDao(CustomerComplaint.class).load(new Args(getArguments()).customerComplaintId());
                    complaint.setState((CustomerComplaintState) spinner.getSelectedItem());
                    complaint.save();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            pnl.setVisibility(View.GONE);
        }
    }

    /**
     * Typed wrapper over the fragment's argument Bundle; its keys are full class-qualified
     * strings, so they differ from the keys of the items fragment's Args, and the two bundles are
     * not interchangeable.
     */
    public static class Args implements BundleEx {
        private static final String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditHeaderFragment.Args.CustomerComplaintId";
        private static final String ACTIVITY_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditHeaderFragment.Args.ActivityId";

        /**
         * Holds the Bundle it was given, not a copy, so asBundle returns that same instance.
         */
        private final Bundle args;

        /**
         * Builds a fresh Bundle and stores both IDs as Serializable values; a null ID is stored as
         * null.
         */
        public Args(UUID customerComplaintId, UUID activityId) {
            this(new Bundle());
            args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
            args.putSerializable(ACTIVITY_ID, activityId);
        }

        public Args(@NonNull Bundle args) {
            this.args = args;
        }

        public UUID customerComplaintId() {
            // getSerializable returns null when the key is absent, so a bundle without this entry
            // yields a null ID.
            return (UUID)args.getSerializable(CUSTOMER_COMPLAINT_ID);
        }

        public UUID activityId() {
            return (UUID)args.getSerializable(ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
