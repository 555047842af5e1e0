package cz.solmetro.sfa.ui.store;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.filters.SkuMovementFilter;

import java.util.List;

/**
 * Loads SKU movements matching a filter on a background thread and caches the last result for
 * redelivery.
 */
public class SkuMovementLoader extends AsyncTaskLoader<List<SkuMovement>>
{
	private SkuMovementFilter mFilter;
	private List<SkuMovement> mData;
	
	public SkuMovementLoader(Context context, SkuMovementFilter filter)
	{
		super(context);
		this.mFilter = filter;
	}
	
	@Override
	public List<SkuMovement> loadInBackground()
	{
		return SfaApp.getInstance().getDao(SkuMovement.class).getByFilter(mFilter);
	}
	
	@Override
	public void deliverResult(List<SkuMovement> data)
	{
		// A result arriving after reset is dropped and not cached.
		if (isReset())
        {
            releaseResources(data);
            return;
        }
		
		List<SkuMovement> oldCursor = mData;
        mData = data;
        if (isStarted())
        {
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with 'oldCursor'
        // if needed; now that the new result is delivered we know that it is no
        // longer in use.
        if (oldCursor != null && oldCursor != data)
        {
            releaseResources(oldCursor);
        }
	}
	
	@Override
	protected void onStartLoading()
	{
		// A cached result is delivered at once; a new load runs only when content changed or
		// nothing is cached yet.
		if (mData != null)
            deliverResult(mData);

        if (takeContentChanged() || mData == null)
            forceLoad();
	}
	
	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}
	
	@Override
	protected void onReset()
	{
		// Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null)
        {
            releaseResources(mData);
            mData = null;
        }
	}
	
	@Override
	public void onCanceled(List<SkuMovement> data)
	{
		super.onCanceled(data);
        releaseResources(data);
	}
	
	@SuppressWarnings("unused")
	private void releaseResources(List<SkuMovement> data)
	{
		// a plain list holds no resources to release
	}

}
