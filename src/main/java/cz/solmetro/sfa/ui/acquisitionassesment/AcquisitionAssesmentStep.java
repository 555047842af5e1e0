/*
 * Realization step in which the user records whether acquiring a customer succeeded. Assess first
 * checks that the customer has a name, street and city, then asks yes/undecided/no. The answer
 * sets _result and loads active reasons of that type; if any exist, a single-choice list routes
 * the pick to onClick, otherwise setResult runs with no reason. setResult writes the new customer
 * state and the activity's result. On success it saves and refreshes the steps; on any other
 * result it finishes the realization and closes the screen.
 */
package cz.solmetro.sfa.ui.acquisitionassesment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.filters.AcquisitionResultReasonFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.List;

/**
 * The step object is its own fragment, as createFragment returns this. It listens to the reason
 * list dialogs through DialogInterface.OnClickListener.
 */
public class AcquisitionAssesmentStep extends FragmentBase implements IRealizationStep, DialogInterface.OnClickListener {

    /**
     * Set only through newInstance; when null, getTitle falls back to a fixed string.
     */
    private ScenarioStep _step;
    private IRealizationActivity _realizationActivity;

    private View acquisition_labels_pnl;
    private TextView acquisition_success;
    private TextView acquisition_failure_reason;

    private Button btnAssess;

    /**
     * Holds the reason list shown most recently; onClick reads the chosen item from it.
     */
    private SimpleEntityAdapter<AcquisitionResultReason> adapter;

    /**
     * Set by whichever confirm button was pressed and read later in onClick when a reason is
     * picked. It holds no meaningful value before that.
     */
    private AcquisitionResultReasonType _result = null;

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    public static AcquisitionAssesmentStep newInstance(ScenarioStep step) {
        AcquisitionAssesmentStep s = new AcquisitionAssesmentStep();
        s.setStep(step);

        return s;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement IRealizationActivity; otherwise a
            // ClassCastException with a descriptive message is thrown.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.acquisition_assesment_step, container, false);

        btnAssess = (Button)v.findViewById(R.id.btnAssess);
        btnAssess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultCollection res = checkValues();

                if (!res.isSuccess()) {
                    // Lists every missing customer field at once rather than stopping at the
                    // first.
                    InformationDialog dialog = InformationDialog.newInstance(getString(R.string.acquisition_missing_values), res.getDescriptions(), getString(android.R.string.ok));
                    dialog.show(getChildFragmentManager(), "InfoDialog");
                } else {
                    confirm();
                }
            }
        });

        acquisition_labels_pnl = v.findViewById(R.id.acquisition_labels_pnl);
        acquisition_success = (TextView)v.findViewById(R.id.acquisition_success);
        acquisition_failure_reason = (TextView)v.findViewById(R.id.acquisition_failure_reason);

        return v;
    }

    private void confirm() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.acquisition_successful_question)
                .setMessage(R.string.acquisition_successful)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Active reasons of the chosen type only. An empty list skips the reason
                        // dialog and records the result with a null reason.
                        AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
                        filter.state = EntityState.Active;
                        filter.reasonType = AcquisitionResultReasonType.SUCCESS;

                        List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);
                        _result = AcquisitionResultReasonType.SUCCESS;

                        if (reasons.size() > 0) {
                            adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.acquisition_success_reason)
                                    .setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
                                    .show();
                        } else {
                            setResult(_result, null);
                        }
                    }
                })
                .setNeutralButton(R.string.acqusition_undecided, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _result = AcquisitionResultReasonType.UNDECIDED;

                        AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
                        filter.state = EntityState.Active;
                        filter.reasonType = AcquisitionResultReasonType.UNDECIDED;

                        List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);

                        if (reasons.size() > 0) {
                            adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.acquisition_undecided_reason)
                                    .setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
                                    .show();
                        } else {
                            setResult(_result, null);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _result = AcquisitionResultReasonType.FAILURE;

                        AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
                        filter.state = EntityState.Active;
                        filter.reasonType = AcquisitionResultReasonType.FAILURE;

                        List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);

                        if (reasons.size() > 0) {
                            adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.acquisition_failure_reason)
                                    .setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
                                    .show();
                        } else {
                            setResult(_result, null);
                        }
                    }
                })
                .show();
    }

    /**
     * Adds one ERROR per empty field. For example, a customer with an empty street and city yields
     * two errors and a failed result.
     */
    protected ResultCollection checkValues() {
        ResultCollection res = new ResultCollection();

        Customer customer = _realizationActivity.getActivitySfa().getCustomer();

        if (customer.getName().isEmpty()) {
            res.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.name)));
        }

        if (customer.getAddressStreet().isEmpty()) {
            res.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.street)));
        }

        if (customer.getAddressCity().isEmpty()) {
            res.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.city)));
        }

        return res;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateControls();
    }

    /**
     * While the type is NOT_ACQUISITION the button stays visible and the result panel is hidden.
     * Any other value hides the button and shows yes (SUCCESS) or no, plus the stored reason name
     * when present.
     */
    private void updateControls() {
        ActivitySfa activity = _realizationActivity.getActivitySfa();

        if (activity.getAcquisitionResultReasonType().equals(AcquisitionResultReasonType.NOT_ACQUISITION)) {
            acquisition_labels_pnl.setVisibility(View.GONE);
        } else {
            btnAssess.setVisibility(View.GONE);
            acquisition_labels_pnl.setVisibility(View.VISIBLE);

            if (activity.getAcquisitionResultReasonType().equals(AcquisitionResultReasonType.SUCCESS)) {
                acquisition_success.setText(R.string.yes);

                if (activity.getAcquisitionFailureReason() != null) {
                    acquisition_failure_reason.setText(activity.getAcquisitionFailureReason().getName());
                }
            } else {
                acquisition_success.setText(R.string.no);

                if (activity.getAcquisitionFailureReason() != null) {
                    acquisition_failure_reason.setText(activity.getAcquisitionFailureReason().getName());
                }
            }
        }

        // Lets the host rebuild its options menu now that the result may have changed.
        getActivity().invalidateOptionsMenu();
    }


    // IRealizationStep
    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {

    }

    @Override
    public String getTitle(Context context) {
        if (_step != null) {
            return _step.getName();
        } else {
            return context.getString(R.string.acquistion_assesment);
        }
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_auction_hammer;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    /**
     * Customers left INACTIVE or UNDECIDED, which setResult derives from the acquisition result,
     * block the following steps.
     */
    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return activity.getCustomer().getState().equals(CustomerState.INACTIVE) || activity.getCustomer().getState().equals(CustomerState.UNDECIDED);
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }


    // OnClickListener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes into adapter, which the same button handler filled just before opening
        // this list.
        setResult(_result, adapter.getItem(which));

        dialog.dismiss();
    }

    private void setResult(AcquisitionResultReasonType acquisitionResult, AcquisitionResultReason reason) {
        ActivitySfa activity = _realizationActivity.getActivitySfa();

        // The customer is saved right away with the state derived from the result, before the
        // activity itself is updated.
        activity.getCustomer().setState(acquisitionResult.getResultingCustomerState());
        SfaApp.getInstance().getDao(Customer.class).save(activity.getCustomer());

        activity.setAcquisitionResultReasonType(acquisitionResult);
        activity.setAcquisitionFailureReason(reason);

        if (acquisitionResult.equals(AcquisitionResultReasonType.SUCCESS)) {
            // When createActivityTargetsAfterSuccesAcquisition returns true, the host's step list
            // is rebuilt so the new steps appear.
            if (activity.createActivityTargetsAfterSuccesAcquisition()) {
                _realizationActivity.updateSteps();
            }
            SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);

            updateControls();

            if (PhoneUtils.isPhone(getActivity())) {
                setupAcquisitionSuccessOnPhone();
            }

            _realizationActivity.refreshLastAllowedStep();

            // A store keyed by the customer id, if one exists, is renamed to the customer's
            // current name.
            SkuStore store = SkuStore.getCustomerStore(activity.getCustomerId());
            if (store != null) {
                store.setName(activity.getCustomer().getName());
                store.save();
            }
        } else {
            // Any result other than SUCCESS ends the realization for the day info of the
            // realization date, and the whole activity closes.
            activity.finishRealization(UserDayInfoProxy.getOrCreate(activity.getRealizationDate()));

            updateControls();
            getActivity().finish();
        }

    }

    /**
     * Runs only when the host is the concrete RealizationActivity; other IRealizationActivity
     * hosts are skipped.
     */
    private void setupAcquisitionSuccessOnPhone() {
        final IRealizationActivity realizationActivity = _realizationActivity;
        if (realizationActivity instanceof RealizationActivity) {
            RealizationActivity ra = (RealizationActivity)realizationActivity;
            ra.setupAfterAcquisitionSuccessful();
        }
    }

}
