/*
 * Hosts filter editing in two forms: an activity that receives an ICustomFilter in the intent and
 * returns it as its result, and a dialog fragment that edits its host's filter in place. Both put
 * a subclass-supplied CustomFilterFragment into the pnlContainer view. That fragment gets the
 * filter through ICustomFilterProvider from its parent fragment or activity, fills its controls
 * from it, and writes the controls back when updateFilter is called. In the activity, the filter
 * lives in a headless retained fragment, so the same instance survives configuration changes.
 */
package cz.solmetro.sfa.ui.customfilters;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;

/**
 * Subclasses supply the editor fragment and can supply a title. Callers start this activity for a
 * result, with the filter under EXTRA_FILTER.
 */
public abstract class CustomFilterActivity extends FragmentActivityBase implements ICustomFilterProvider, View.OnClickListener {

    private Button btnApply;
    /**
     * The same tag is used to add the retained fragment and to look it up, so the two uses must
     * stay equal.
     */
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    /**
     * Key for the parcelable filter, both in the launching intent and in the result intent.
     */
    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.Filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_filter_activity);

        // The extra is required: starting the activity without it fails here with
        // IllegalArgumentException.
        ICustomFilter filter = getIntent().getParcelableExtra(EXTRA_FILTER);
        if (filter == null) {
            throw new IllegalArgumentException("Filter is not defined");
        }

        btnApply = (Button)findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        String title = getActivityTitle();
        if (title != null) {
            setTitle(title);
        }

        // on first time create, add the fragment
        if (savedInstanceState == null) {
            // On first creation both fragments are added. On recreation the fragment manager
            // restores them, so adding them again would create duplicates.
            initializeLayout(filter);
        } else if (getRetainedFragment().getFilter() == null) {
            getRetainedFragment()._filter = filter;
        }
    }

    @Override
    public ICustomFilter getCustomFilter() {
        // Returns the retained filter, which is the object the editor fragment reads and writes,
        // not the intent's copy.
        return getRetainedFragment().getFilter();
    }

    @Override
    public void onClick(View v) {
        ((CustomFilterFragment)getSupportFragmentManager().findFragmentById(R.id.pnlContainer)).updateFilter();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FILTER, getCustomFilter());
        setResult(RESULT_OK, intent);
        finish();
    }

    public Button getBtnApply() {
        return btnApply;
    }

    protected String getActivityTitle() {
        // Returning null leaves the activity's current title unchanged.
        return null;
    }

    private void initializeLayout(ICustomFilter filter) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The retained fragment has no view and is added by tag only.
        Fragment retainedFragment = RetainedFragment.newInstance(filter);
        transaction.add(retainedFragment, RETAINED_FRAGMENT_TAG);

        // The editor fragment's arguments are the whole extras bundle, which includes the filter
        // extra and any arguments the caller merged in.
        Fragment fragment = getFragmentInstance(getIntent().getExtras());
        transaction.replace(R.id.pnlContainer, fragment);

        // The retained fragment is added before the editor in the same transaction, so it can be
        // found by tag once the editor reaches its lifecycle callbacks.
        transaction.commit();
    }

    private RetainedFragment getRetainedFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (RetainedFragment) fm.findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    protected abstract CustomFilterFragment getFragmentInstance(Bundle arguments);

    public static class RetainedFragment extends FragmentBase
    {
        /**
         * Set through newInstance; a copy recreated by the system after process death has
         * this field null until the activity sets it again from the intent.
         */
        private ICustomFilter _filter;

        public ICustomFilter getFilter() {
            return _filter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps _filter, and with it the edited object, across activity
            // recreation on configuration changes.
            setRetainInstance(true);
        }

        public static RetainedFragment newInstance(ICustomFilter filter) {
            RetainedFragment fragment = new RetainedFragment();
            fragment._filter = filter;
            return fragment;
        }
    }

    /**
     * Editor base class. Its callbacks run in this order: onCreate resolves the provider and calls
     * assignListeners; onCreateView runs createView, findViews and initControls; onActivityCreated
     * fills the controls from the filter through updateControls.
     */
    public static abstract class CustomFilterFragment extends FragmentBase {

        protected ICustomFilterProvider _filterProvider;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The provider is resolved in onCreate, so it is available to assignListeners and to
            // every later callback.
            assignListenersInternal();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = createView(inflater, container, savedInstanceState);
            findViews(view);
            initControls();

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            updateControls();
        }

        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (Integer.valueOf(getLayoutResId()) == null) {
                throw new UnsupportedOperationException("Layout is not defined");
            }

            // The layout is inflated without being attached; the fragment manager attaches the
            // returned view to the container.
            return inflater.inflate(getLayoutResId(), container, false);
        }

        private void assignListenersInternal() {
            try {
                _filterProvider = (ICustomFilterProvider) getTarget();
            }
            catch (ClassCastException ex) {
                // Rethrows with a message that names the target and the interface it must
                // implement.
                throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), ICustomFilterProvider.class));
            }

            assignListeners();
        }

        protected Object getTarget() {
            // A parent fragment takes precedence. Inside CustomFilterDialog the target is
            // therefore the dialog; inside CustomFilterActivity it is the activity.
            return getParentFragment() == null ? getActivity() : getParentFragment();
        }

        protected void assignListeners() {

        }

        protected abstract void findViews(View view);

        protected void initControls() {

        }

        protected abstract void updateControls();

        public abstract void updateFilter();

        /**
         * Subclasses attach this to text fields. In a CustomFilterActivity an editor action clicks
         * Apply, which runs the same path as a tap. Otherwise it returns false, and the event goes
         * to default handling.
         */
        public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (getActivity() instanceof CustomFilterActivity) {
                    ((CustomFilterActivity) getActivity()).getBtnApply().performClick();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Unlike the activity, this form edits the host's live filter and not a parceled copy. Apply
     * writes the control values straight into it; Cancel dismisses without calling updateFilter.
     */
    public static abstract class CustomFilterDialog extends DialogFragmentBase implements View.OnClickListener,
            ICustomFilterProvider {

        private TextView lblTitle;
        private Button btnApply;
        private Button btnCancel;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.custom_filter_dialog, container, false);

            findViews(view);
            // The editor is added to the child fragment manager, and its pnlContainer is inside
            // the view just inflated.
            initializeLayout();

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            String title = getDialogTitle();
            if (title != null) {
                lblTitle.setText(title);
            }

            btnApply.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            // The window title bar is removed because the title is shown in lblTitle. This must be
            // requested before the dialog's content is set, which DialogFragment does later.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Resizing makes the soft keyboard shrink the dialog instead of covering the fields.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return dialog;
        }

        @Override
        public void onClick(View v) {
            // Any other click, such as Cancel, only dismisses the dialog.
            if (v.getId() == btnApply.getId()) {
                ((CustomFilterFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer)).updateFilter();
            }

            getDialog().dismiss();
        }

        @Override
        public ICustomFilter getCustomFilter() {
            // The editor fragment's provider resolves to this dialog, which forwards the request
            // to the parent fragment or activity. That target must implement
            // ICustomFilterProvider, or the cast throws ClassCastException.
            return ((ICustomFilterProvider)getTarget()).getCustomFilter();
        }

        protected Object getTarget() {
            return getParentFragment() == null ? getActivity() : getParentFragment();
        }

        protected String getDialogTitle() {
            return null;
        }

        private void findViews(View view) {

            lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            btnApply = (Button)view.findViewById(R.id.btnApply);
            btnCancel = (Button)view.findViewById(R.id.btnCancel);
        }

        private void initializeLayout() {

            // The dialog's own arguments become the editor fragment's arguments.
            CustomFilterFragment fragment = getFragmentInstance(getArguments());

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.pnlContainer, fragment);
            transaction.commit();
        }

        protected abstract CustomFilterFragment getFragmentInstance(Bundle arguments);
    }
}
