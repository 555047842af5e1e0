/*
 * Hosts a single content fragment in a fixed layout with an Apply button, and provides two base
 * classes that plug into it. On Apply the activity asks the fragment in pnlContainer for its
 * onFinish result: success closes the activity with RESULT_OK, and failure shows the joined error
 * descriptions in an InformationDialog. SimpleFragmentBase fixes the order of subclass hooks:
 * listeners in onCreate, then view creation, findViews and initControls in onCreateView, then
 * updateControls once the activity exists. SimpleDialogBase runs the same Apply/validate cycle
 * inside a dialog, hosting its content fragment through the child fragment manager. It reports a
 * successful Apply to a Listener taken from the target fragment or the activity.
 */
package cz.solmetro.sfa.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

public abstract class SimpleActivityBase extends FragmentActivityBase implements View.OnClickListener {

    /**
     * Bound to R.id.btnApply in onCreate, with this activity as its click listener.
     */
    private Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_activity);
        btnApply = (Button)findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        // A subclass that returns null from getActivityTitle keeps the activity's default title.
        String title = getActivityTitle();
        if (title != null) {
            setTitle(title);
        }

        // On recreation the fragment manager restores the fragments itself, so the content is
        // built only on first creation to avoid adding a second copy.
        if (savedInstanceState == null) {
            initializeLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because initializeLayout places the result of getFragmentInstance, a
        // SimpleFragmentBase, in pnlContainer.
        SimpleFragmentBase fragment = (SimpleFragmentBase)getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
        ResultCollection res =  fragment.onFinish();
        if (res.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The messages are joined with "\n", one per line. The dialog title is null unless
            // getActivityTitle is overridden.
            InformationDialog.newInstance(getActivityTitle(), res.getDescriptions("\n"), null).show(getSupportFragmentManager(), "info");
        }
    }

    private void initializeLayout() {
        Fragment retainedFragment = getRetainedFragmentInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (retainedFragment != null) {
            // The retained fragment has no container and is tagged "RetainedFragment". It is
            // committed in the same transaction as the content fragment, so both arrive together.
            ft.add(retainedFragment, "RetainedFragment");
        }
        // The activity passes null as refObject, whereas SimpleDialogBase passes its target
        // fragment.
        ft.replace(R.id.pnlContainer, getFragmentInstance(null));
        ft.commit();
    }

    protected String getActivityTitle() {
        return null;
    }

    /**
     * Must return a new content fragment; it is called once per fresh activity.
     */
    protected abstract SimpleFragmentBase getFragmentInstance(Fragment refObject);

    protected Fragment getRetainedFragmentInstance() {
        return null;
    }

    /**
     * Content fragment whose onFinish decides whether the hosting activity or dialog may close.
     * Subclasses must implement findViews, updateControls and onFinish.
     */
    public static abstract class SimpleFragmentBase extends FragmentBase {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            assignListeners();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = createView(inflater, container, savedInstanceState);
            findViews(v);
            initControls();

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after findViews and initControls, once the host activity is available, so
            // refreshing controls here can use both the views and the activity.
            updateControls();
        }

        /**
         * Default inflation uses getLayoutResId and throws UnsupportedOperationException when it
         * returns null. A subclass must either supply a layout id or override createView.
         */
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Integer layoutResId = getLayoutResId();
            if (layoutResId == null) {
                throw new UnsupportedOperationException("Layout is not defined");
            } else {
                return inflater.inflate(getLayoutResId(), container, false);
            }
        }

        /**
         * Returns the target fragment when one is set, otherwise the host activity.
         */
        protected Object getTarget() {
            if (getTargetFragment() == null) {
                return getActivity();
            } else {
                return getTargetFragment();
            }
        }

        public abstract ResultCollection onFinish();
        protected void assignListeners() {}
        protected abstract void findViews(View view);
        protected void initControls() {}
        protected abstract void updateControls();
    }


    /**
     * Dialog shell with a title label, an error label and Apply/Cancel buttons around a content
     * fragment in pnlContainer. Subclasses supply the fragment through getFragmentInstance.
     */
    public static abstract class SimpleDialogBase extends DialogFragmentBase implements View.OnClickListener {

        public interface Listener {
            void onApplyClick(SimpleFragmentBase fragment);
        }

        private TextView lblTitle;
        /**
         * Stays hidden until a failed Apply. Subclasses can reach it to show or clear their own
         * messages.
         */
        protected TextView lblError;
        private Button btnApply;
        private Button btnCancel;

        /**
         * Null when the target does not implement Listener; in that case a successful Apply
         * notifies nobody.
         */
        private Listener _listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            assignListeners();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.simple_dialog, container, false);
            findViews(v);

            // The content fragment is replaced every time the dialog view is created, so
            // pnlContainer always holds a freshly built instance.
            initializeLayout();

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Clicks are wired here, after onCreateView has found the buttons.
            btnApply.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Re-evaluated on every resume. A null title collapses the label with GONE so it takes
            // no space.
            String title = getDialogTitle();
            if (title != null) {
                lblTitle.setVisibility(View.VISIBLE);
                lblTitle.setText(title);
            } else {
                lblTitle.setVisibility(View.GONE);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = super.onCreateDialog(savedInstanceState);
            // The platform title bar is removed because lblTitle shows the title. The feature must
            // be requested before the dialog's content is set, which is why it happens here on the
            // new dialog.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // ADJUST_RESIZE makes the dialog shrink when the soft keyboard opens instead of being
            // covered.
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return d;
        }

        @Override
        public void onClick(View v) {
            // Any click dismisses the dialog unless one of the branches below clears this flag.
            boolean dismiss = true;

            if (v.getId() == btnApply.getId()) {
                SimpleFragmentBase fragment = (SimpleFragmentBase)getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                ResultCollection res =  fragment.onFinish();

                // On success beforeDismiss decides whether the dialog closes, but the listener is
                // notified either way. On failure the dialog stays open and lblError shows the
                // messages one per line.
                if (res.isSuccess()) {
                    dismiss = beforeDismiss();
                    notifyListener();
                } else {
                    dismiss = false;
                    lblError.setText(res.getDescriptions("\n"));
                    lblError.setVisibility(View.VISIBLE);
                }
            }

            if (v.getId() == btnCancel.getId()) {
                // Cancel runs the subclass hook and then falls through to the dismiss below.
                onCancelClicked();
            }

            if (dismiss) {
                getDialog().dismiss();
            }
        }

        public Fragment getFragment() {
            return getChildFragmentManager().findFragmentById(R.id.pnlContainer);
        }

        /**
         * A ClassCastException means the target does not implement Listener; it is swallowed,
         * leaving the listener null rather than failing creation.
         */
        private void assignListeners() {
            Listener target = null;
            try {
                target = (Listener) getTarget();
            } catch (ClassCastException e) {
                target = null;
            }
            _listener = target;
        }

        private void findViews(View v) {
            lblTitle = (TextView)v.findViewById(R.id.lblTitle);
            lblError = (TextView)v.findViewById(R.id.lblError);
            btnApply = (Button)v.findViewById(R.id.btnApply);
            btnCancel = (Button)v.findViewById(R.id.btnCancel);
        }



        private void initializeLayout() {
            // The target fragment, possibly null, is handed to the subclass as refObject.
            final SimpleFragmentBase rootFragment = getFragmentInstance(getTargetFragment());
            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, rootFragment).commit();
        }

        private void notifyListener() {
            if (_listener != null) {
                // The listener receives the child fragment the user edited, the one getFragment
                // returns.
                final SimpleFragmentBase rootFragment = (SimpleFragmentBase)getFragment();
                _listener.onApplyClick(rootFragment);
            }
        }

        private Object getTarget() {
            if (getTargetFragment() == null) {
                return getActivity();
            } else {
                return getTargetFragment();
            }
        }

        protected String getDialogTitle() {
            return null;
        }

        /**
         * Return false to keep the dialog open after a successful Apply; the listener has already
         * been called by then.
         */
        protected boolean beforeDismiss() {
            return true;
        }

        protected abstract SimpleFragmentBase getFragmentInstance(Fragment refObject);

        protected void onCancelClicked() {}
    }
}
