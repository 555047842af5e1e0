/*
 * A list fragment base that logs every lifecycle callback through LogUtils before passing it on to
 * ListFragment, and can optionally inflate its own layout. When a subclass returns a layout id
 * other than -1 from getLayoutResId, onCreateView inflates that layout and embeds the stock
 * ListFragment view in it. It then fills the @IView fields and calls onFindViews and
 * onConfigureView, in that order. List clicks pass through a final override into a simpler
 * three-argument hook. The remaining helpers delegate to FragmentUtils, EntityUtils and the DAO
 * and server-type lookups of the Application singleton.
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
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.FragmentUtils;
import cz.solmetro.amber.utils.LogUtils;

import java.util.UUID;

/**
 * Subclasses customise it by overriding getLayoutResId, forceAndroidLayout, onFindViews,
 * onConfigureView and the three-argument onListItemClick.
 */
public class ListFragmentBase extends ListFragment {

    /**
     * Created on the first isFastClick call and then kept, so the detector's state lasts as long
     * as this fragment instance.
     */
    private FastClickDetector _fastClickDetector;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log("onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        log("onAttach");

        super.onAttach(activity);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView");

        // The value -1 means no custom layout, and the stock ListFragment view is returned
        // unchanged.
        int resId = getLayoutResId();

        if (resId == -1) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        else {
            View view = inflater.inflate(resId, container, false);

            // ListFragment looks up its list under android.R.id.list inside the returned root. The
            // stock view supplies that list, so it is embedded here unless the custom layout
            // provides its own list.
            ViewGroup pnlAndroidListReplacement = (ViewGroup) view
                    .findViewById(R.id.pnlAndroidListReplacement);

            if (pnlAndroidListReplacement != null) {
                // Index 0 puts the stock list view first among the placeholder's children, ahead
                // of any views the layout already declares there.
                pnlAndroidListReplacement.addView(super.onCreateView(inflater, container,
                        savedInstanceState), 0);
            }
            else if (forceAndroidLayout()) {
                // With no placeholder, the stock view goes to the front of the root itself. The
                // inflated root must then be a ViewGroup, or this cast throws.
                View androidListView = super.onCreateView(inflater, container, savedInstanceState);
                ((ViewGroup) view).addView(androidListView, 0);
            }

            // Injection runs before the hooks, so onFindViews and onConfigureView already see the
            // @IView fields filled.
            ViewInjector.injectViews(this, view);

            onFindViews(view);

            onConfigureView(view, inflater, container, savedInstanceState);

            return view;
        }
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
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        onListItemClick(listView, view, position);
    }

    public void onListItemClick(ListView listView, View view, int position) {
        log("onListItemClick (position=" + position + ")");
    }

    /**
     * Creates the detector lazily on the first call, so a fragment that never checks for fast
     * clicks never allocates one.
     */
    public boolean isFastClick() {
        if (_fastClickDetector == null) {
            _fastClickDetector = new FastClickDetector();
        }

        return _fastClickDetector.isFastClick();
    }

    protected void onFindViews(View view) {
        log("onFindViews");
    }

    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        log("onConfigureView");
    }

    protected <T> T getParent(Class<T> tClass, boolean isDeepSearch) {
        return FragmentUtils.getParent(this, tClass, isDeepSearch);
    }

    protected UUID getNullableId(SfaEntity entity) {
        return EntityUtils.getNullableId(entity);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> tClass, String key) {
        // The two-argument forms pass isOptional as false.
        return getEntityFromArguments(tClass, key, false);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(Class<T> tClass, String key,
                                                             boolean isOptional) {
        return FragmentUtils.getEntityFromArguments(this, tClass, key, isOptional);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(String entityType, String key) {
        return getEntityFromArguments(entityType, key, false);
    }

    protected <T extends SfaEntity> T getEntityFromArguments(String entityType, String key,
                                                             boolean isOptional) {
        return FragmentUtils.getEntityFromArguments(this, entityType, key, isOptional);
    }

    protected void setEmptyText(EntityResult<?> result) {
        setEmptyText(result.getListEmptyText(getActivity()));
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> clazz) {
        return getApp().getDao(clazz);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(TEntity entity) {
        return getApp().getDao(entity);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String name) {
        return getApp().getDao(name);
    }

    public <TEntity extends SfaEntity> String getServerType(Class<TEntity> clazz) {
        return getApp().getServerType(clazz);
    }

    public <TEntity extends SfaEntity> String getServerType(TEntity entity) {
        return getApp().getServerType(entity);
    }

    /**
     * All lifecycle messages go through this method, so overriding it changes logging for the
     * whole class.
     */
    protected void log(String message) {
        LogUtils.logClassLifecycle(this, message);
    }

    private Application getApp() {
        return Application.getInstance();
    }

    /**
     * Consulted only when a custom layout has no pnlAndroidListReplacement view. Returning true
     * makes onCreateView add the stock list view to the root.
     */
    protected boolean forceAndroidLayout() {
        return false;
    }

    protected int getLayoutResId() {
        return -1;
    }

}
