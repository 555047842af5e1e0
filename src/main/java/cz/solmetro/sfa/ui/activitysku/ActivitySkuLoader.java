/*
 * Builds an ActivitySkuDataCollection for a store check on a background thread: create fills it
 * and the filter given at construction narrows it. It follows the usual AsyncTaskLoader lifecycle.
 * onStartLoading delivers the cached mData at once and forces a load only if nothing is cached or
 * the content changed. deliverResult caches the newest result, and onReset cancels work and clears
 * the cache.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.filters.ActivitySkuFilter;

public class ActivitySkuLoader extends AsyncTaskLoader<ActivitySkuDataCollection>
{

	private ActivitySkuDataCollection mData;
	private ActivitySkuFilter mFilter;
	private ActivityStoreCheck mActivityStoreCheck;

	public ActivitySkuLoader(Context context, ActivitySkuFilter filter, ActivityStoreCheck storeCheck)
	{
		super(context);

		mFilter = filter;
		mActivityStoreCheck = storeCheck;
	}

	@Override
	public ActivitySkuDataCollection loadInBackground()
	{

		// The filter and store check are fixed at construction, so a different filter needs a new
		// loader.
		return ActivitySkuDataCollection.create(mActivityStoreCheck).filter(mFilter);
	}

	@Override
	public void deliverResult(ActivitySkuDataCollection data)
	{
		// If the Loader was reset, don't deliver the result
		if (isReset())
		{
			releaseResources(data);
			return;
		}

		ActivitySkuDataCollection oldData = mData;
		mData = data;

		if (isStarted())
		{
			super.deliverResult(data);
		}

		// The previous result is released only when it is a different object, so redelivering the
		// cached mData keeps it.
		if (oldData != null && oldData != data)
		{
			releaseResources(oldData);
		}
	}

	private void releaseResources(ActivitySkuDataCollection data)
	{
		// Nothing
	}

	@Override
	protected void onStartLoading()
	{
		if (mData != null)
		{
			deliverResult(mData);
		}

		// Delivering cached data first lets the UI show it immediately while a fresh load runs
		// only when needed.
		if (takeContentChanged() || mData == null)
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();

	}

	@Override
	protected void onReset()
	{
		// Ensure the loader has been stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data'
		if (mData != null)
		{
			releaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(ActivitySkuDataCollection data)
	{
		super.onCanceled(data);

		releaseResources(data);
	}

}
