/*
 * A dialog that edits a working copy of a SaleCustomFilter: date range, payment types, customer
 * name, external code and code, areas and sale states. onCreate restores the filter, loads active
 * payment types and the current user's areas, and reads the mode and response type from the
 * arguments. onConfigureView hooks every control so that each edit writes into _filter and calls
 * sendCallback. updateControls pushes _filter back into the controls, with _preventCallback raised
 * so those programmatic writes are not echoed back. sendCallback notifies the parent
 * ISaleCustomFilterListener only when the event kind equals the response type the dialog was
 * opened with, and it always sends a clone.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.collections.CollectionParamQuery;
import cz.solmetro.amber.collections.CollectionUtils;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.SalePaymentType;
import cz.solmetro.sfa.entities.SaleState;
import cz.solmetro.sfa.filters.SaleCustomFilter;
import cz.solmetro.sfa.filters.SalePaymentTypeFilter;

import java.util.List;
import java.util.UUID;

public class SaleFilterFragment extends DialogFragmentBase {

    /**
     * Also used as the saved-state key, so a saved filter and the original argument live under the
     * same name in different bundles.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterFragment.Filter";
    @SuppressWarnings("WeakerAccess")
    public static final String EXTRA_MODE = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterFragment.Mode";
    public static final String EXTRA_RESPONSE_TYPE = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterFragment.ResponseType";
    public static final String EXTRA_SHOW_TITLE = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterFragment.ShowTitle";

    private static final String SAVED_STATE_FILTER = EXTRA_FILTER;

    @SuppressWarnings("WeakerAccess")
    public static final int MODE_ALL = 0;
    /**
     * Hides the customer name, external code, code and area panels. Only dates, payment types and
     * states stay editable.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int MODE_CUSTOMER = 1;

    /**
     * Neither sendCallback call site passes this value, so a dialog opened with it never notifies
     * the listener. The button panel is also hidden.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int RESPONSE_TYPE_NONE = 0;
    /**
     * The Apply/Cancel panel is shown, and the listener is notified only when Apply is pressed.
     */
    public static final int RESPONSE_TYPE_STANDARD = 1;
    /**
     * The buttons are hidden, and every change to a control notifies the listener straight away.
     */
    public static final int RESPONSE_TYPE_IMMEDIATE = 2;

    @SuppressWarnings("WeakerAccess")
    @IView
    private ViewGroup pnlButtons;
    @SuppressWarnings("WeakerAccess")
    @IView
    private Button btnApply;
    @SuppressWarnings("WeakerAccess")
    @IView
    private Button btnCancel;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblTitle;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblFrom;
    @SuppressWarnings("WeakerAccess")
    @IView
    private SfaDateTimePicker dpFrom;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblTo;
    @SuppressWarnings("WeakerAccess")
    @IView
    private SfaDateTimePicker dpTo;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblPaymentTypes;
    @SuppressWarnings("WeakerAccess")
    @IView
    private MultiSpinner spPaymentTypes;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblCustomerName;
    @SuppressWarnings("WeakerAccess")
    @IView
    private ViewGroup pnlCustomerName;
    @SuppressWarnings("WeakerAccess")
    @IView
    private EditText txtCustomerName;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblCustomerExternalCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private ViewGroup pnlCustomerExternalCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private EditText txtCustomerExternalCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblCustomerCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private ViewGroup pnlCustomerCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private EditText txtCustomerCode;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblAreas;
    @SuppressWarnings("WeakerAccess")
    @IView
    private ViewGroup pnlAreas;
    @SuppressWarnings("WeakerAccess")
    @IView
    private MultiSpinner spAreas;
    @SuppressWarnings("WeakerAccess")
    @IView
    private TextView lblStates;
    @SuppressWarnings("WeakerAccess")
    @IView
    private MultiSpinner spStates;

    /**
     * The working filter, edited in place by the control listeners. Callbacks hand out clones of
     * it, but getFilter returns this instance itself.
     */
    private SaleCustomFilter _filter;
    /**
     * Holds only Active payment types. It feeds the spinner and is filtered again in
     * updateControls to turn stored ids back into selected items.
     */
    private EntityCollection<SalePaymentType> _paymentTypes;
    private List<OrgUnit> _areas;
    private int _mode;
    private int _responseType;
    /**
     * True only while updateControls is running. It stops the listeners fired by setting control
     * values from sending callbacks.
     */
    private boolean _preventCallback;

    /**
     * Stores a clone, so later edits by the caller do not reach the dialog. filter must not be
     * null, because cloneSafe is called on it.
     */
    public static SaleFilterFragment newInstance(SaleCustomFilter filter, int mode, int responseType,
                                                 boolean showTitle) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILTER, filter.cloneSafe());
        args.putInt(EXTRA_MODE, mode);
        args.putInt(EXTRA_RESPONSE_TYPE, responseType);
        args.putBoolean(EXTRA_SHOW_TITLE, showTitle);

        SaleFilterFragment fragment = new SaleFilterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before anything reads _filter, including updateControls later in
        // onActivityCreated.
        initFilter(savedInstanceState);
        _mode = getArguments().getInt(EXTRA_MODE);
        _responseType = getArguments().getInt(EXTRA_RESPONSE_TYPE);
        loadPaymentTypes();
        // Materialised as a list because it is used twice: as spinner items and as the source for
        // CollectionUtils.where in updateControls.
        _areas = new IterableAsList<>(new AreasForCurrentUser());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog's own title bar is removed, and the layout's lblTitle is toggled instead by
        // EXTRA_SHOW_TITLE, which defaults to shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_filter_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup containerViewGroup,
                                   Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, containerViewGroup, savedInstanceState);

        // Title
        lblTitle.setVisibility(getArguments().getBoolean(EXTRA_SHOW_TITLE, true) ?
                View.VISIBLE : View.GONE);

        // Buttons
        pnlButtons.setVisibility(_responseType == RESPONSE_TYPE_STANDARD ?  View.VISIBLE : View.GONE);

        // The listeners on the hidden controls stay attached, but hidden controls get no user
        // edits, so any customer or area values already in the filter are kept unchanged.
        if (_mode == MODE_CUSTOMER) {
            pnlCustomerName.setVisibility(View.GONE);
            pnlCustomerExternalCode.setVisibility(View.GONE);
            pnlCustomerCode.setVisibility(View.GONE);
            pnlAreas.setVisibility(View.GONE);
        }

        // Add listeners
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply is visible only when the response type is RESPONSE_TYPE_STANDARD, so this
                // call always matches _responseType and passes that guard.
                sendCallback(RESPONSE_TYPE_STANDARD);
                getDialog().dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses. Edits already written into _filter are not reported to
                // the listener.
                getDialog().dismiss();
            }
        });
        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View v, SfaDate date) {
                // Only the date part is taken. onTimeChanged is left empty, so time changes do not
                // affect the filter.
                _filter.fromDate = date;
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }

            @Override
            public void onTimeChanged(View v, SfaTime time) {

            }
        });
        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View v, SfaDate date) {
                _filter.toDate = date;
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }

            @Override
            public void onTimeChanged(View v, SfaTime time) {

            }
        });
        txtCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String customerName = s.toString();
                // Empty text becomes null, so the criterion is removed rather than matching an
                // empty string. For example, "ab" is stored as "ab", and clearing the field stores
                // null.
                _filter.customerName = TextUtils.isEmpty(customerName) ? null : customerName;
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
        txtCustomerExternalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String customerExternalCode = s.toString();
                _filter.customerExternalCode = TextUtils.isEmpty(customerExternalCode) ?
                        null : customerExternalCode;
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
        txtCustomerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String customerCode = s.toString();
                _filter.customerCode = TextUtils.isEmpty(customerCode) ?
                        null : customerCode;
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
        spPaymentTypes.setItems(_paymentTypes, getString(R.string.filter_all),
                new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected, int position) {
                List<SalePaymentType> paymentTypes = spPaymentTypes.getSelected();
                // An empty selection means "all" (the spinner's empty label), stored as null
                // rather than an empty list. Selecting two types stores their two ids.
                _filter.paymentTypeIds = paymentTypes.size() == 0 ? null :
                        new EntityCollection<>(paymentTypes).toIdList();
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
        spAreas.setItems(_areas, getString(R.string.filter_all), new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected, int position) {
                List<OrgUnit> areas = spAreas.getSelected();
                _filter.areaIds = areas.size() == 0 ? null :
                        new EntityCollection<>(areas).toIdList();
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
        spStates.setItems(EnumUtils.getAllowed(SaleState.class), getString(R.string.filter_all),
                new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected, int position) {
                List<SaleState> states = spStates.getSelected();
                // As with the other spinners, no selection means no state restriction, stored as
                // null.
                _filter.states = states.size() == 0 ? null : new EnumCollection<>(states);
                sendCallback(RESPONSE_TYPE_IMMEDIATE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onConfigureView has attached the listeners, which is why updateControls must
        // suppress callbacks while it sets values.
        updateControls();
    }

    @Override
    public void onResume() {
        if(getDialog() != null) {
            // A fixed 600 dp width is converted to pixels for the screen density, and the height
            // wraps the content. This is applied on every resume, before super.onResume.
            int width = ScreenUtils.dpToPixels(getActivity(), 600);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving under the argument key lets initFilter prefer the edited filter over the original
        // argument when the fragment is recreated.
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    public SaleCustomFilter getFilter() {
        return _filter;
    }

    /**
     * Replaces the working filter with a clone of the given one and refreshes the controls without
     * notifying the listener. filter must not be null, and the view must already exist, because
     * updateControls writes to it.
     */
    public void changeFilter(SaleCustomFilter filter) {
        log("changeFilter");

        _filter = filter.cloneSafe();
        updateControls();
    }

    private void initFilter(Bundle savedInstanceState) {
        // Precedence is saved state first, then the arguments, then a new empty filter.
        if((_filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER)) == null) {
            _filter = getFilterFromBundle(getArguments(), EXTRA_FILTER);
        }
        if(_filter == null) {
            _filter = new SaleCustomFilter();
        }
    }

    private void updateControls() {
        _preventCallback = true;

        SaleCustomFilter.Properties.FROM_DATE.updateControl(lblFrom, dpFrom, _filter.fromDate);
        SaleCustomFilter.Properties.TO_DATE.updateControl(lblTo, dpTo, _filter.toDate);
        SaleCustomFilter.Properties.CUSTOMER_NAME.updateControl(lblCustomerName, txtCustomerName, _filter.customerName);
        SaleCustomFilter.Properties.CUSTOMER_EXTERNAL_CODE.updateControl(lblCustomerExternalCode, txtCustomerExternalCode,
                _filter.customerExternalCode);
        SaleCustomFilter.Properties.CUSTOMER_CODE.updateControl(lblCustomerCode, txtCustomerCode, _filter.customerCode);
        // Selects the payment types whose id is in paymentTypeIds. For example, ids [A] with types
        // A and B selects only A, while null ids select nothing, which the spinner shows as "all".
        SaleCustomFilter.Properties.PAYMENT_TYPES.updateControl(lblPaymentTypes, spPaymentTypes, _paymentTypes
                .where(new CollectionParamQuery<SalePaymentType, List<UUID>, Boolean>() {
                    @Override
                    public Boolean apply(SalePaymentType salePaymentType, List<UUID> salePaymentTypeIds) {
                        return salePaymentTypeIds != null && salePaymentTypeIds.contains(salePaymentType.getId());
                    }
                }, _filter.paymentTypeIds));
        // Same reverse lookup for areas, limited to the current user's areas loaded in onCreate.
        SaleCustomFilter.Properties.AREAS.updateControl(lblAreas, spAreas, CollectionUtils.where(_areas, new CollectionParamQuery<OrgUnit, List<UUID>, Boolean>() {
            @Override
            public Boolean apply(OrgUnit area, List<UUID> areaIds) {
                return areaIds != null && areaIds.contains(area.getId());
            }
        }, _filter.areaIds));
        SaleCustomFilter.Properties.STATES.updateControl(lblStates, spStates, _filter.states);

        // Reset only after all controls have been written, so any listener that fired during the
        // writes has already been ignored.
        _preventCallback = false;
    }

    private SaleCustomFilter getFilterFromBundle(Bundle bundle, String key) {
        // A null bundle, for example the first creation with no saved state, yields null so
        // initFilter falls through to the next source.
        return bundle != null ? (SaleCustomFilter) bundle.getSerializable(key) : null;
    }

    private void sendCallback(int responseType) {
        if(_preventCallback) {
            return;
        }

        // Only the event kind chosen at creation passes. With IMMEDIATE, each text or spinner
        // change notifies. With STANDARD, only the Apply click does.
        if(responseType != _responseType) {
            return;
        }
        // Changes that arrive while the fragment is not resumed, such as before onResume, are
        // dropped.
        if(!isResumed()) {
            return;
        }

        ISaleCustomFilterListener listener = getFilterListener();
        if(listener != null) {
            // A clone is sent so the receiver can keep it without later edits in this dialog
            // changing it.
            listener.onSaleCustomFilterChanged(_filter.cloneSafe(), false);
        }
    }

    private void loadPaymentTypes() {
        SalePaymentTypeFilter filter = new SalePaymentTypeFilter();
        // Inactive payment types are excluded from the choices, so they cannot be selected.
        filter.state = EntityState.Active;
        _paymentTypes = new EntityCollection<>(SalePaymentType.class, filter);
    }

    private ISaleCustomFilterListener getFilterListener() {
        return getParent(ISaleCustomFilterListener.class, false);
    }
}
