/*
 * Dialog that edits a CustomerContactFilter and reports every change live to a parent listener.
 * The filter is restored from saved state, else from the arguments, else created empty. Every
 * widget listener writes straight into that one working filter and calls sendCallback. When the
 * widgets are refilled from the filter in updateControls, _preventCallback is held true so the
 * resulting listener events are not reported as user changes. Active contact types are loaded in
 * onCreate, which Android runs before the view is created, so the type spinner has its items ready
 * in onConfigureView.
 */
package cz.solmetro.sfa.ui.contacts;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.collections.CollectionParamQuery;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.filters.ContactTypeFilter;
import cz.solmetro.sfa.filters.CustomerContactFilter;

import java.util.List;
import java.util.UUID;

public class ContactFilterFragment extends DialogFragmentBase {
    /**
     * This key holds the same string as SAVED_STATE_FILTER, but they cannot collide because one is
     * read from the arguments bundle and the other from the saved-state bundle.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.contacts.ContactFilterFragment.Filter";

    private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.contacts.ContactFilterFragment.Filter";

    /**
     * True only while updateControls writes values into the widgets. During that time the
     * listeners still update _filter, but sendCallback reports nothing.
     */
    private boolean _preventCallback;

    @IView
    private TextView lblTitle;

    @IView
    private EditText txtName;

    @IView
    private EditText txtEmail;

    @IView
    private EditText txtCustomerName;

    @IView
    private EditText txtPhone;

    @IView
    private SfaDateTimePicker dpBirthDateFrom;

    @IView
    private SfaDateTimePicker dpBirthDateTo;

    @IView
    private MultiSpinner spType;


    /**
     * Active contact types, used both as the spinner's items and to map the filter's TypeIds back
     * to spinner selections.
     */
    private EntityCollection<ContactType> _types;
    /**
     * The working filter. The listener receives this same instance on every callback, not a copy,
     * and later edits mutate it further.
     */
    private CustomerContactFilter _filter;

    public static ContactFilterFragment newInstance(CustomerContactFilter filter){
        ContactFilterFragment f = new ContactFilterFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_FILTER, filter);
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFilter(savedInstanceState);
        loadTypes();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title bar. This must happen before the dialog's content is set,
        // which is why it is done right after creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the working filter lets initFilter prefer the user's edits over the original
        // arguments after recreation.
        outState.putSerializable(SAVED_STATE_FILTER, _filter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_filter_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                // An empty field is stored as null, meaning no constraint on that field. For
                // example, clearing the name box sets Name to null rather than an empty string.
                _filter.Name = TextUtils.isEmpty(val) ? null : val;
                sendCallback();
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
                String val = s.toString();
                _filter.CustomerName = TextUtils.isEmpty(val) ? null : val;
                sendCallback();
            }
        });

        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                _filter.Phone = TextUtils.isEmpty(val) ? null : val;
                sendCallback();
            }
        });

        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                _filter.Email = TextUtils.isEmpty(val) ? null : val;
                sendCallback();
            }
        });

        spType.setItems(_types, getString(R.string.filter_all), new MultiSpinner.MultiSpinnerListener() {

            @Override
            public void onItemsSelected(boolean[] selected, int pos) {
                List<ContactType> values = spType.getSelected();
                // An empty selection becomes null rather than an empty list, so no type constraint
                // applies. Otherwise the selected entities are reduced to their id list.
                _filter.TypeIds = values.size() == 0 ? null : new EntityCollection<>(values).toIdList();
                sendCallback();
            }
        });

        dpBirthDateFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View dateTimePicker, SfaTime time) {

            }

            @Override
            public void onDateChanged(View dateTimePicker, SfaDate date) {
                // Only the date part is used; the time callback of both pickers is ignored.
                _filter.fromBirthDate = date;
                sendCallback();
            }
        });

        dpBirthDateTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener() {
            @Override
            public void onTimeChanged(View dateTimePicker, SfaTime time) {

            }

            @Override
            public void onDateChanged(View dateTimePicker, SfaDate date) {
                _filter.toBirthDate = date;
                sendCallback();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The widgets are refilled on every resume, so they show _filter as it currently stands,
        // including a filter restored from saved state.
        updateControls();
    }

    private void updateControls(){
        _preventCallback = true;
        txtName.setText(_filter.Name);
        txtCustomerName.setText(_filter.CustomerName);
        txtPhone.setText(_filter.Phone);
        txtEmail.setText(_filter.Email);
        dpBirthDateFrom.setSelectedDate(_filter.fromBirthDate);
        dpBirthDateTo.setSelectedDate(_filter.toBirthDate);
        // Maps ids back to entities: a type is selected when its id is in TypeIds. A null TypeIds
        // selects none, and ids of types not in _types cannot be selected.
        spType.setSelected(_types.where(new CollectionParamQuery<ContactType, List<UUID>, Boolean>() {
            @Override
            public Boolean apply(ContactType contactType, List<UUID> uuids) {
                return uuids != null && uuids.contains(contactType.getId());
            }
        }, _filter.TypeIds));
        // Reset only after every widget is written, so all the listener events above stayed
        // silent.
        _preventCallback = false;
    }

    private void initFilter(Bundle savedInstanceState){
        // Precedence is saved state, then arguments, then a new empty filter. For example, on
        // first open with a filter in the arguments, savedInstanceState is null, the first lookup
        // yields null, and the argument filter is used.
        _filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);
        if(_filter == null){
            _filter = getFilterFromBundle(getArguments(), EXTRA_FILTER);
        }
        if(_filter == null){
            _filter = new CustomerContactFilter();
        }
    }

    private CustomerContactFilter getFilterFromBundle(Bundle bundle, String key){
        if(bundle != null) {
            // A missing key returns null, so initFilter falls through to the next source.
            CustomerContactFilter result = (CustomerContactFilter) bundle.getSerializable(key);
            return result;
        }
        return null;
    }

    private void sendCallback(){
        if(!_preventCallback) {
            IContactFilterListener callback = getFilterListener();
            if (callback != null) {
                // Every report passes false as the second argument.
                callback.onCustomerContactFilterChanged(_filter, false);
            }
        }
    }

    private IContactFilterListener getFilterListener(){
        // Looks up an ancestor implementing IContactFilterListener. When none is found,
        // sendCallback skips the call and the change stays only in _filter.
        return getParent(IContactFilterListener.class, false);
    }

    /**
     * Replaces the working filter and refreshes the widgets without calling back, so the caller
     * does not receive its own change. The view must already be configured and filter must not be
     * null, because updateControls reads both.
     */
    public void changeFilter(CustomerContactFilter filter){
        _filter = filter;
        updateControls();
    }

    private void loadTypes(){
        ContactTypeFilter filter = new ContactTypeFilter();
        // Only active types are loaded, so a TypeIds entry for a type that is not active never
        // shows as selected.
        filter.state = EntityState.Active;
        _types = new EntityCollection<>(ContactType.class, filter);
    }
}
