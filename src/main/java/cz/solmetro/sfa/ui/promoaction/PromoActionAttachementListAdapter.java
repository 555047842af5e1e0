/*
 * Binds Blob attachments to rows of the presentation_item layout, showing each blob's original
 * name, its description and an icon picked by content type, with the row checkbox hidden. For
 * content types that ContentTypeInfo marks previewable, the row gets a placeholder photo icon and
 * a ListThumbnailTask is started on the shared AsyncTask thread pool. The row's ViewHolder is
 * handed to that task through the ListThumbnailTask.ViewHolder interface, which exposes the row
 * position and the target image view. The theme's preferred list item height is read once in the
 * constructor and sizes both the thumbnail width and the task.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContentTypeInfo;

import java.util.List;

public class PromoActionAttachementListAdapter extends EntitiesAdapterBase<Blob> {
	/**
	 * Theme's preferred list item height, read once. The thumbnail's minimum width is twice this
	 * value, so a height of 48 gives a width of 96.
	 */
	private final float _prefferedItemHeight;

	public PromoActionAttachementListAdapter(Context context, List<Blob> items) {
		super(context, items);
		_prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.presentation_item;
	}

	@Override
	protected ViewHolder getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, Blob item, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// The shared layout has a selection checkbox that this list does not use, so it is hidden
		// on every bind, including recycled views.
		holder.chbSelected.setVisibility(View.GONE);
		// Stored on each bind because views are recycled; the thumbnail task reads it through
		// getPosition.
		holder.position = position;
		holder.lblName.setText(item.getOriginalName());
		holder.lblDescription.setText(item.getDescription());

		ContentTypeInfo contentType = ContentTypeInfo.getForContentType(item.getContentType());
		// The type icon is set before the preview check so that a recycled row that showed a
		// thumbnail still gets the right image for a non-previewable item.
		holder.image.setImageResource(contentType.getImageResId());

		if (contentType.isPreviewable()) {
			try {
				loadBitmapInBackground(holder, position, item.getUniqueName());
			}
			catch (Exception e)
			{
				LogMessage.logException(e);
				// A failure to start the thumbnail load is logged and the row keeps the type icon.
				holder.image.setImageResource(contentType.getImageResId());
			}
		}
	}

	private void loadBitmapInBackground(ViewHolder holder, int position, String fileName) {
		holder.image.setMinimumWidth((int) (_prefferedItemHeight * 2));
		holder.image.setImageResource(R.drawable.ic_list_photo);

		// Each bind starts a new task, and the holder and position given here are what the task
		// uses to place its result.
		ListThumbnailTask task = new ListThumbnailTask(position, holder, _prefferedItemHeight);
		// THREAD_POOL_EXECUTOR lets several thumbnails load in parallel instead of queuing on
		// AsyncTask's serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);
	}

	/**
	 * Implements ListThumbnailTask.ViewHolder so the task can read the row position and the image
	 * view it should fill.
	 */
	private static class ViewHolder implements ListThumbnailTask.ViewHolder {
		@IView
		ImageView image;
		@IView
		TextView lblName;
		@IView
		TextView lblDescription;
		@IView
		CheckBox chbSelected;
		int position;

		@Override
		public Object getPosition() {
			return position;
		}

		@Override
		public ImageView getThumbnailView() {
			return image;
		}
	}
}
