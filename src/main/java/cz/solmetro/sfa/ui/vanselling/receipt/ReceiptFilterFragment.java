/*
 * Lets the user edit a receipt filter through two date pickers, three text fields and three
 * multi-select spinners, and reports each edit to a parent listener. onCreate settles on one
 * ReceiptCustomFilter, taken from saved state, then from the arguments, then a new one. The
 * listeners set up in onConfigureView write straight into that shared instance and then call
 * sendCallback. onActivityCreated and changeFilter copy the filter's values back into the
 * controls. While they do so, _preventCallback is raised, so those writes are not sent back to the
 * parent as user edits.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.entities.EnumCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.filters.ReceiptCustomFilter;

import java.util.List;

public class ReceiptFilterFragment extends FragmentBase {

    /**
     * Holds the same string as SAVED_STATE_FILTER, but this key is read from the fragment
     * arguments and that one from the saved instance state, so the two never meet in one bundle.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptFilterFragment.Filter";
    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptFilterFragment.Filter";

    // IViews
    @IView private TextView lblFrom;
    @IView private SfaDateTimePicker dpFrom;
    @IView private TextView lblTo;
    @IView private SfaDateTimePicker dpTo;

    @IView private TextView lblCustomerName;
    @IView private EditText txtCustomerName;

    @IView private TextView lblCustomerExternalCode;
    @IView private EditText txtCustomerExternalCode;

    @IView private TextView lblCustomerCode;
    @IView private EditText txtCustomerCode;

    @IView private TextView lblTypes;
    @IView private MultiSpinner spTypes;

    @IView private TextView lblKinds;
    @IView private MultiSpinner spKinds;

    @IView private TextView lblStates;
    @IView private MultiSpinner spStates;

    /**
     * The filter being edited; every listener changes this object in place and sendCallback hands
     * this same instance to the parent. It is non-null from onCreate on, because initFilter falls
     * back to a new filter.
     */
    private ReceiptCustomFilter _filter;
    /**
     * True only while updateControls writes into the controls, so any listener those writes
     * trigger returns early from sendCallback.
     */
    private boolean _preventCallback;

    /**
     * The filter is serialized into the arguments; passing null is allowed and leads initFilter to
     * create a default filter.
     */
    public static ReceiptFilterFragment newInstance(ReceiptCustomFilter filter) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILTER, filter);

        ReceiptFilterFragment fragment = new ReceiptFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle inInstanceDate) {
        super.onCreate(inInstanceDate);
        // Runs in onCreate, which Android calls before the fragment's view exists, so the
        // listeners and updateControls always find _filter set.
        initFilter(inInstanceDate);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.receipt_filter_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        // Only the date matters: the filter keeps SfaDate values, so time changes are ignored here
        // and in the dpTo listener.
        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View view, SfaDate date) {
                _filter.fromDate = date;
                sendCallback();
            }

            @Override
            public void onTimeChanged(View view, SfaTime time) {
            }
        });

        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onDateChanged(View view, SfaDate date) {
                _filter.toDate = date;
                sendCallback();
            }

            @Override
            public void onTimeChanged(View view, SfaTime time) {
            }
        });

        txtCustomerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                String newValue = e.toString();
                // Empty text is stored as null, so a cleared field leaves the filter as if the
                // value had never been set; the two code fields below follow the same rule.
                _filter.customerName = TextUtils.isEmpty(newValue) ? null : newValue;
                sendCallback();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        txtCustomerExternalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                String newValue = e.toString();
                _filter.customerExternalCode = TextUtils.isEmpty(newValue) ? null : newValue;
                sendCallback();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        txtCustomerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
                String newValue = e.toString();
                _filter.customerCode = TextUtils.isEmpty(newValue) ? null : newValue;
                sendCallback();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Each spinner is given the values EnumUtils.getAllowed returns for its enum, with the
        // filter_all string as its second argument.
        spTypes.setItems(
            EnumUtils.getAllowed(ReceiptType.class),
            getString(R.string.filter_all),
            new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int selectedCount) {
                    // The callback's selected array and count are ignored; the typed list is read
                    // back from the spinner instead. An empty selection becomes null, so unticking
                    // every type sets types to null, as a cleared text field does.
                    List<ReceiptType> items = spTypes.getSelected();
                    _filter.types = (items.size() == 0) ? null : new EnumCollection<>(items);
                    sendCallback();
                }
            }
        );

        spKinds.setItems(
            EnumUtils.getAllowed(ReceiptKind.class),
            getString(R.string.filter_all),
            new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int selectedCount) {
                    List<ReceiptKind> items = spKinds.getSelected();
                    _filter.kinds = (items.size() == 0) ? null : new EnumCollection<ReceiptKind>(items);
                    sendCallback();
                }
            }
        );

        spStates.setItems(
            EnumUtils.getAllowed(ReceiptState.class),
            getString(R.string.filter_all),
            new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int selectedCount) {
                    List<ReceiptState> items = spStates.getSelected();
                    _filter.states = (items.size() == 0) ? null : new EnumCollection<>(items);
                    sendCallback();
                }
            }
        );
    }

    @Override
    public void onActivityCreated(Bundle inInstanceDate){
        super.onActivityCreated(inInstanceDate);
        // Controls are filled only once the views exist, using the filter from onCreate, which may
        // be one restored from saved state.
        updateControls();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Because initFilter checks saved state before the arguments, a recreated fragment keeps
        // the user's edits and not the filter it was first given.
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    /**
     * Replaces the shared filter and redraws the controls without notifying the parent, since
     * updateControls blocks callbacks. Later edits then change the new object.
     */
    public void changeFilter(ReceiptCustomFilter filter) {
        log("changeFilter");
        _filter = filter;
        updateControls();
    }

    /**
     * Order of precedence: saved instance state, then arguments, then a new default
     * ReceiptCustomFilter.
     */
    private void initFilter(Bundle inInstanceState) {
        _filter = getFilterFromBundle(inInstanceState, SAVED_STATE_FILTER);
        if (_filter == null) {
            _filter = getFilterFromBundle(getArguments(), EXTRA_FILTER);
        }

        if (_filter == null) {
            _filter = new ReceiptCustomFilter();
        }
    }

    private void updateControls() {
        // Raised before the first control is written and lowered after the last, so no change made
        // in between reaches the parent.
        _preventCallback = true;

        ReceiptCustomFilter.Properties.FROM_DATE.updateControl(lblFrom, dpFrom, _filter.fromDate);
        ReceiptCustomFilter.Properties.TO_DATE.updateControl(lblTo, dpTo, _filter.toDate);

        ReceiptCustomFilter.Properties.CUSTOMER_NAME.updateControl(lblCustomerName, txtCustomerName, _filter.customerName);
        ReceiptCustomFilter.Properties.CUSTOMER_EXTERNAL_CODE.updateControl(lblCustomerExternalCode, txtCustomerExternalCode, _filter.customerExternalCode);
        ReceiptCustomFilter.Properties.CUSTOMER_CODE.updateControl(lblCustomerCode, txtCustomerCode, _filter.customerCode);

        ReceiptCustomFilter.Properties.TYPES.updateControl(lblTypes, spTypes, _filter.types);
        ReceiptCustomFilter.Properties.KINDS.updateControl(lblKinds, spKinds, _filter.kinds);
        ReceiptCustomFilter.Properties.STATES.updateControl(lblStates, spStates, _filter.states);

        _preventCallback = false;
    }

    private ReceiptCustomFilter getFilterFromBundle(Bundle arguments, String key) {
        // A null bundle, as on first creation when there is no saved state, yields null. The cast
        // expects whatever is stored under the key to be a ReceiptCustomFilter.
        return (arguments != null) ? (ReceiptCustomFilter)arguments.getSerializable(key) : null;
    }

    private void sendCallback() {
        // Stays silent while updateControls runs and whenever the fragment is not resumed, so
        // listeners fired before onResume do not reach the parent.
        if (_preventCallback || !isResumed()) {
            return;
        }

        IReceiptCustomFilterListener listener = getFilterListener();
        if (listener != null) {
            // The parent receives the shared filter instance itself. When no listener is found,
            // the change lives only in _filter.
            listener.onReceiptCustomFilterChanged(_filter, false);
        }
    }

    private IReceiptCustomFilterListener getFilterListener() {
        // May return null; sendCallback checks for that before using it.
        return getParent(IReceiptCustomFilterListener.class, false);
    }
}
