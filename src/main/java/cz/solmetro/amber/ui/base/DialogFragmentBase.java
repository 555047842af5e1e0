/*
 * Dialog fragment base that writes every lifecycle callback to the log before delegating to the
 * framework, and builds its view from a layout chosen by subclasses. When getLayoutResId gives a
 * layout, onCreateView inflates it and runs ViewInjector on it. It then calls onFindViews and
 * onConfigureView, in that order. The remaining helpers forward to FragmentUtils, EntityUtils and
 * the Application singleton, and isFastClick uses one detector per instance.
 */
package cz.solmetro.amber.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.FragmentUtils;
import cz.solmetro.amber.utils.LogUtils;

import java.util.UUID;

public class DialogFragmentBase extends DialogFragment {
    /**
     * Created on the first isFastClick call and reused after that, so click timing is kept per
     * fragment instance.
     */
    private FastClickDetector _fastClickDetector;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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

        // The value -1 means no layout. Creating the view is then left to the framework, and
        // neither injection nor the two hooks run.
        int layoutId = getLayoutResId();

        if (layoutId == -1)
            return super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View result = inflater.inflate(layoutId, container, false);

        // Injection comes first, so the fields it fills are set when the hooks run.
        // onConfigureView follows onFindViews so it can use the views found there.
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

        super.onSaveInstanceState(outState);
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        log("onCreateDialog");

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        log("onCancel");

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log("onDismiss");

        super.onDismiss(dialog);
    }

    /**
     * Delegates to a detector built on demand. The answer depends on earlier calls on this same
     * instance, since the detector is kept.
     */
    public boolean isFastClick() {
        if (_fastClickDetector == null)
            _fastClickDetector = new FastClickDetector();

        return _fastClickDetector.isFastClick();
    }

    /**
     * Override with a layout resource id to have onCreateView inflate it. The default of -1 skips
     * inflation.
     */
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Called only after a layout was inflated; the default just logs.
     */
    protected void onFindViews(View root) {
        log("onFindViews");
    }

    /**
     * Runs after onFindViews and receives the same arguments that onCreateView got.
     */
    protected void onConfigureView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onConfigureView");
    }

    // a helperMethod that uses FragmentUtils.getParent, passing this as the fragment
    protected <T> T getParent(Class<T> typeToken, boolean allowMissing)  {
        return FragmentUtils.getParent(this, typeToken, allowMissing);
    }

    protected UUID getNullableId(SfaEntity entity) {
        return EntityUtils.getNullableId(entity);
    }

    // helperMethods that use FragmentUtils.getEntityFromArguments, passing this as the fragment
    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> clazz, String argName) {
        // Defaults nullable to false.
        return getEntityFromArguments(clazz, argName, false);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> clazz, String argName, boolean nullable) {
        return FragmentUtils.getEntityFromArguments(this, clazz, argName, nullable);
    }

    //in case that we want to pass entity name as String instead of entity class
    protected <T extends SfaEntity> T getEntityFromArguments(String entityName, String argName) {
        // Also defaults nullable to false, for an entity named by a string.
        return getEntityFromArguments(entityName, argName, false);
    }

    //in case that we want to pass entity name as String instead of entity class
    protected <T extends SfaEntity> T getEntityFromArguments(String entityName, String argName, boolean nullable) {
        return FragmentUtils.getEntityFromArguments(this, entityName, argName, nullable);
    }

    //below we define helperMethods that  retrieve ISfaDAOs from the current Application instance
    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> tEntityClass) {
        // Each lookup reads the Application singleton again.
        return getApp().getDao(tEntityClass);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(TEntity typeEntity) {
        return getApp().getDao(typeEntity);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String typeName) {
        return getApp().getDao(typeName);
    }

    /**
     * Public, unlike the DAO helpers; the server type is resolved through the application.
     */
    public <TEntity extends SfaEntity> String getServerType(Class<TEntity> tEntityClass) {
        return getApp().getServerType(tEntityClass);
    }

    public <TEntity extends SfaEntity> String getServerType(TEntity tEntity) {
        return getApp().getServerType(tEntity);
    }

    /**
     * Every lifecycle override and both view hooks log through here, passing this fragment along
     * with the message.
     */
    protected void log(String message) {
        LogUtils.logClassLifecycle(this, message);
    }

    /**
     * Returns the singleton held by Application; every DAO and server-type helper goes through it.
     */
    private Application getApp() {
        return Application.getInstance();
    }
}
