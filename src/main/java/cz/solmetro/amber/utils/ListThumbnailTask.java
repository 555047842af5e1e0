/*
 * Decodes on a worker thread, then on the UI thread tells the optional listener first. It sets the
 * bitmap on the holder's view only if the holder still reports the position the task started with.
 * The holder is kept by reference and queried when the task completes, not when it starts.
 */
package cz.solmetro.amber.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads a thumbnail of a blob image for a list row. Rows are recycled, so the bitmap is set only
 * if the holder still shows the position the task was started for.
 */
public class ListThumbnailTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * The row holder: the position it currently shows and the view for the thumbnail.
     */
    public interface ViewHolder {
        Object getPosition();

        ImageView getThumbnailView();
    }

    private final Object position;
    private final ViewHolder holder;
    private final int height;
    private final int width;
    private ImageThumbnailTask.Listener listener;

    /**
     * Square thumbnail with the side of the row height.
     */
    public ListThumbnailTask(Object position, ViewHolder holder, float height) {
        // The float row height is rounded for both sides, e.g. 48.6 gives a 49 by 49 request.
        this(position, holder, Math.round(height), Math.round(height));
    }

    public ListThumbnailTask(Object position, ViewHolder holder, int height, int width) {
        this.position = position;
        this.holder = holder;
        this.height = height;
        this.width = width;
    }

    /**
     * Also told about the bitmap, e.g. to cache it.
     */
    public void setListener(ImageThumbnailTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... uniqueNames) {
        if (uniqueNames == null || uniqueNames.length == 0) {
            return null;
        }
        return BitmapUtils.decodeSampledBitmapFromFile(uniqueNames[0], width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (listener != null) {
            // The listener is told even when the row has moved on, so a cache still receives the
            // bitmap.
            listener.onImageSet(position, bitmap);
        }
        // A null position never matches, so such a task never touches the view.
        if (position != null && position.equals(holder.getPosition())) {
            holder.getThumbnailView().setImageBitmap(bitmap);
        }
    }
}
