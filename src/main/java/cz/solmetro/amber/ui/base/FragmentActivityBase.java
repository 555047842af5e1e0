/*
 * Base activity that logs its lifecycle, runs a fixed setup order in onCreate, and injects @IView
 * fields whenever content is set. It also offers a lazily created fast click detector for each
 * activity, plus shortcuts to the application's DAOs and server type names. Subclasses override
 * the hook methods rather than onCreate, which keeps that order.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.LogUtils;

/**
 * Activity base. onCreate reads the intent (onResolveFields), sets the layout of getLayoutResId,
 * then calls onFindViews and onConfigureView. Every setContentView, also one a subclass makes
 * itself, injects the @IView fields of the activity.
 */
public class FragmentActivityBase extends AppCompatActivity {

    private FastClickDetector _fastClickDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log("onCreate");

        super.onCreate(savedInstanceState);

        // Called after super.onCreate, so the intent and the restored state are available, but
        // before any layout exists.
        onResolveFields();

        int layoutId = getLayoutResId();
        // With -1 no layout is set here. A subclass that sets its own layout still gets its fields
        // injected through the setContentView overrides below.
        if (layoutId != -1) {
            setContentView(layoutId);
        }

        onFindViews();
        // Receives the saved state, which is null on first creation and non-null after recreation.
        onConfigureView(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the content is set, so fields are looked up in the new hierarchy
        // and replace any from an earlier layout.
        ViewInjector.injectViews(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewInjector.injectViews(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewInjector.injectViews(this);
    }

    @Override
    protected void onDestroy() {
        log("onDestroy");

        super.onDestroy();
    }

    /**
     * Subclasses return their layout resource; -1 (the default) means onCreate sets no layout and
     * the subclass sets its own.
     */
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Runs before the layout is set; the place to read the intent into fields.
     */
    protected void onResolveFields() {
        log("onResolveFields");
    }

    /**
     * Runs after the layout is set and the views are injected.
     */
    protected void onFindViews() {
        log("onFindViews");
    }

    protected void onConfigureView(Bundle savedInstanceState) {
        log("onConfigureView");
    }

    public boolean isFastClick() {
        // Created on first use and kept for this activity, so all its callers share one interval.
        if (_fastClickDetector == null) {
            _fastClickDetector = new FastClickDetector();
        }

        return _fastClickDetector.isFastClick();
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

    protected void log(String message) {
        LogUtils.logClassLifecycle(this, message);
    }

    /**
     * Every DAO and server type lookup goes through the application singleton.
     */
    private Application getApp() {
        return Application.getInstance();
    }
}
