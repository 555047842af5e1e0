/*
 * Shows the photo blobs of a promo action instance as rows with name, description, a content-type
 * icon and, for previewable types, a thumbnail loaded on a thread pool. Each row's delete icon
 * carries its row position in its tag. This adapter is the click listener for those icons and
 * forwards clicks to the single registered Listener. In read-only mode the delete icon is hidden.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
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

public class PromoActionInstancePhotoListAdapter extends EntitiesAdapterBase<Blob> implements View.OnClickListener {
	/**
	 * Implements ListThumbnailTask.ViewHolder so the task can read the holder's current position
	 * and image view. The position is rewritten on every bind because row views are reused.
	 */
	private static class ViewHolder implements ListThumbnailTask.ViewHolder {
		@IView
		ImageView imgThumbnail;
		@IView
		ImageView imgDelete;
		@IView
		TextView lblName;
		@IView
		TextView lblDescription;
		int position;

		@Override
		public Object getPosition() {
			return position;
		}

		@Override
		public ImageView getThumbnailView() {
			return imgThumbnail;
		}
	}

	public static interface Listener {
		void onDeleteClick(PromoActionInstancePhotoListAdapter adapter, int position);
	}

	/**
	 * Measured once from the theme's preferred list item height; previewable thumbnails get a
	 * minimum width of twice this value.
	 */
	private final float prefferedItemHeight;
	private final boolean _readonly;
	private Listener _listener;

	public PromoActionInstancePhotoListAdapter(Context context, List<Blob> blobs, boolean readonly) {
		super(context, blobs);
		prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
		_readonly = readonly;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.promo_action_instance_photo_item;
	}

	@Override
	protected ViewHolder getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, Blob blob, int position) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Visibility, tag and listener are set on every bind so a reused row reports its current
		// position.
		holder.imgDelete.setVisibility(_readonly ? View.GONE : View.VISIBLE);
		holder.imgDelete.setTag(position);
		holder.imgDelete.setOnClickListener(this);
		holder.position = position;
		holder.lblName.setText(blob.getOriginalName());
		holder.lblDescription.setText(blob.getDescription());
		ContentTypeInfo content = ContentTypeInfo.getForContentType(blob.getContentType());
		// The type icon is set first, so non-previewable types keep it as their image.
		holder.imgThumbnail.setImageResource(content.getImageResId());

		if (content.isPreviewable()) {
			try {
				// Any exception while starting the load is logged and the type icon restored over
				// the placeholder.
				loadBitmapInBackground(holder, position, blob.getUniqueName());
			} catch (Exception e) {
				LogMessage.logException(e);
				holder.imgThumbnail.setImageResource(content.getImageResId());
			}
		}
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored while no listener is set. The tag holds the Integer position stored
		// in updateView.
		if (_listener != null) {
			int position = (Integer) view.getTag();
			_listener.onDeleteClick(this, position);
		}
	}

	private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName) {
		// An item height of 48 pixels gives a minimum width of 96. The generic photo drawable
		// shows until the task delivers the thumbnail.
		holder.imgThumbnail.setMinimumWidth((int) (2.0 * prefferedItemHeight));
		holder.imgThumbnail.setImageResource(R.drawable.ic_list_photo);
		ListThumbnailTask task = new ListThumbnailTask(position, holder, prefferedItemHeight);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
	}
}
