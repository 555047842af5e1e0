/*
 * Caches the last result in data and replays it on each start, so a restarted screen gets it
 * without a new load. Once started with observed classes, it registers a local receiver for
 * UnitOfWork's save broadcasts. The receiver calls onContentChanged, which reloads at once or
 * marks a reload for the next start. The receiver stays registered through stops and is removed
 * only on reset. Subclasses supply loadInBackground and may use the getDao helpers.
 */
package cz.solmetro.amber.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.LogUtils;

/**
 * Loader base: keeps the last result, delivers it again on restart, and reloads when an entity of
 * one of the observed classes is saved (UnitOfWork save broadcasts).
 */
public abstract class AsyncTaskLoaderBase<T> extends AsyncTaskLoader<T> {

    private T data;
    private Class<?>[] observedClasses = new Class<?>[0];
    private BroadcastReceiver observer;

    public AsyncTaskLoaderBase(Context context) {
        super(context);
    }

    /**
     * Meant for the constructor; the receiver is registered when loading starts.
     */
    protected void setObservedClasses(Class<?>... classes) {
        observedClasses = classes;
    }

    @Override
    public void deliverResult(T result) {
        // A result arriving after reset is dropped, so a late background load cannot bring back
        // cleared data.
        if (isReset()) {
            return;
        }

        data = result;

        // A result that finishes while the loader is stopped is only cached; onStartLoading
        // delivers it later.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        log("onStartLoading");

        // The null check keeps the receiver from being registered twice across repeated starts;
        // classes set after this point are not picked up.
        if (observer == null && observedClasses.length > 0) {
            observer = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onContentChanged();
                }
            };
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(observer, UnitOfWork.createSaveIntentFilter(observedClasses));
        }

        if (data != null) {
            deliverResult(data);
        }

        // A null cached result also triggers a load, so a loader whose result is null loads again
        // on every start.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        log("onStopLoading");

        cancelLoad();
    }

    @Override
    protected void onReset() {
        log("onReset");

        super.onReset();

        // Cancels any running load before the receiver and the cache are cleared.
        onStopLoading();

        if (observer != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(observer);
            observer = null;
        }

        data = null;
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> tEntityClass) {
        return Application.getInstance().getDao(tEntityClass);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(TEntity typeEntity) {
        return Application.getInstance().getDao(typeEntity);
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(String typeName) {
        return Application.getInstance().getDao(typeName);
    }

    public <TEntity extends SfaEntity> String getServerType(Class<TEntity> tEntityClass) {
        return Application.getInstance().getServerType(tEntityClass);
    }

    protected void log(String message) {
        LogUtils.logClassLifecycle(this, message);
    }
}
