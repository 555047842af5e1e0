/*
 * Base fragment that logs every lifecycle callback and sets up views, state and data access for
 * subclasses. onCreate restores the suitcase from the saved state, and onSaveInstanceState writes
 * it back under one fixed key. onCreateView either takes the control from control() and returns
 * its view, handing the control's clear to the bag, or inflates the layout, injects @IView fields
 * and calls onFindViews and then onConfigureView. onDestroyView drops the observers of both
 * suitcase and bag, while their values stay. Helpers reach parent fragments, arguments, DAOs and
 * configuration through utilities and the application singleton.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.FragmentUtils;
import cz.solmetro.amber.utils.LogUtils;

import java.util.UUID;

/**
 * Fragment base that logs every lifecycle callback and builds its view in one of two ways: from
 * control(), when a subclass returns one, or from the layout of getLayoutResId() with its @IView
 * fields injected. It also keeps a suitcase (saved with the instance state) and a bag (kept in
 * memory across configuration changes) for the controls.
 */
public class FragmentBase extends Fragment {

    /**
     * Key of the suitcase bundle inside the saved state; it is fixed so that save and restore use
     * the same key.
     */
    private static final String SUITCASE_KEY = "cz.solmetro.amber.ui.base.FragmentBase.Suitcase";

    /**
     * Created with the fragment, so it exists before onCreate restores into it.
     */
    private final SuitcaseStore _suitcase = new SuitcaseStore();
    /**
     * Fetched lazily by bag(), so it stays null until first asked for, which onDestroyView checks.
     */
    private BagModel _bag;
    private FastClickDetector _fastClickDetector;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every callback logs before calling super, so the log shows the order in which callbacks
        // were entered.
        log("onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        log("onAttach");

        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult (requestCode=" + requestCode + "; resultCode=" + resultCode + ")");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");

        // Restored before the subclass's onCreate runs, so its suitcase items see the saved
        // values.
        if (savedInstanceState != null) {
            // Restored values are added to the current content. A state saved without a suitcase
            // bundle gives null here, which restore skips.
            _suitcase.restore(savedInstanceState.getBundle(SUITCASE_KEY));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        log("onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");

        // A control, when the subclass has one, builds the whole view; the layout id is then not
        // used.
        try {
            // A null control falls through to the layout path. Each view creation builds a new
            // control, and its clear replaces the previous one in the bag, so only the latest
            // control is cleared when the model goes.
            final Control control = control();
            if (control != null) {
                // Runs init, view, then update. An exception in any of them, or in control(), ends
                // in the error text below instead of a crash.
                control.init();
                View view = control.view();
                control.update();
                // The control is released only when the fragment is gone for good, together with
                // the bag it keeps its data in.
                ((BagModel) bag()).setOnCleared(v -> control.clear());
                return view;
            }
        } catch (Exception e) {
            // The failure is logged and a plain error text takes the place of the screen.
            LogMessage.logException(e);
            TextView tv = new TextView(inflater.getContext());
            tv.setText(R.string.unknown_error);
            return tv;
        }

        int layoutId = getLayoutResId();

        if (layoutId == -1) {
            // The superclass decides the view here, and neither injection nor onFindViews nor
            // onConfigureView runs.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; the container still supplies the layout params.
        View result = inflater.inflate(layoutId, container, false);

        // Injected before onFindViews and onConfigureView, so both can use the @IView fields.
        ViewInjector.injectViews(this, result);

        onFindViews(result);
        onConfigureView(result, inflater, container, savedInstanceState);

        return result;
    }

    @Override
    public void onDestroy() {
        log("onDestroy");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        log("onDestroyView");

        // Observers capture the views being destroyed; the next view registers its own.
        _suitcase.clearTargets();
        if (_bag != null) {
            _bag.clearTargets();
        }

        // Observers are cleared before super, while the old views still exist.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        log("onDetach");

        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log("onOptionsItemSelected (title=" + item.getTitle() + ")");

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        log("onPause");

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        log("onPrepareOptionsMenu");

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        log("onResume");

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");

        // The suitcase goes in after super, under its own key, beside the state the superclass
        // saved.
        super.onSaveInstanceState(outState);

        // save() copies every current value, so each value put in the suitcase must serialise into
        // the bundle.
        outState.putBundle(SUITCASE_KEY, _suitcase.save());
    }

    @Override
    public void onStart() {
        log("onStart");

        super.onStart();
    }

    @Override
    public void onStop() {
        log("onStop");

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The detector is created on the first call, so its state is per fragment instance.
     */
    public boolean isFastClick() {
        if (_fastClickDetector == null) {
            _fastClickDetector = new FastClickDetector();
        }

        return _fastClickDetector.isFastClick();
    }

    /**
     * Subclasses that build their view from controls return the root control; null (the default)
     * means the layout of getLayoutResId is used.
     */
    protected Control control() throws Exception {
        return null;
    }

    /**
     * Valid once the fragment is attached; the same bag is returned to the fragment recreated
     * after a configuration change.
     */
    protected final Bag bag() {
        if (_bag == null) {
            // Uses this fragment as the owner, so there is one BagModel per fragment, held in the
            // fragment's view model store.
            _bag = new ViewModelProvider(this).get(BagModel.class);
        }
        return _bag;
    }

    protected final Suitcase suitcase() {
        return _suitcase;
    }

    /**
     * Subclasses return a layout resource; -1 keeps the default Fragment view (none).
     */
    protected int getLayoutResId() {
        return -1;
    }

    protected void onFindViews(View root) {
        log("onFindViews");
    }

    protected void onConfigureView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onConfigureView");
    }

    protected <T> T getParent(Class<T> typeToken, boolean isDeepSearch) {
        // Delegates to FragmentUtils with this fragment as the starting point.
        return FragmentUtils.getParent(this, typeToken, isDeepSearch);
    }

    protected UUID getNullableId(SfaEntity entity) {
        return EntityUtils.getNullableId(entity);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> clazz, String argName) {
        // These shorter overloads pass nullable as false.
        return getEntityFromArguments(clazz, argName, false);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> clazz, String argName, boolean nullable) {
        return FragmentUtils.getEntityFromArguments(this, clazz, argName, nullable);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(String entityName, String argName) {
        return getEntityFromArguments(entityName, argName, false);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(String entityName, String argName, boolean nullable) {
        return FragmentUtils.getEntityFromArguments(this, entityName, argName, nullable);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> tEntityClass) {
        return getApp().getDao(tEntityClass);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(TEntity typeEntity) {
        return getApp().getDao(typeEntity);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String typeName) {
        return getApp().getDao(typeName);
    }

    public <TEntity extends SfaEntity> String getServerType(Class<TEntity> tEntityClass) {
        return getApp().getServerType(tEntityClass);
    }

    public <TEntity extends SfaEntity> String getServerType(TEntity tEntity) {
        return getApp().getServerType(tEntity);
    }

    /**
     * The key is the fully qualified name of the config class.
     */
    protected Object getConfig(String key) {
        // Looks the value up in the application singleton's configuration.
        return getApp().getConfig(key);
    }

    protected void log(String message) {
        LogUtils.logClassLifecycle(this, message);
    }

    private Application getApp() {
        return Application.getInstance();
    }
}
