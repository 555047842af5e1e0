/*
 * Decodes on AsyncTask's worker thread and delivers the result on the UI thread through an
 * optional Listener, tagged with the caller's id.
 */
package cz.solmetro.amber.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Decodes a small version of a blob image in the background and hands it to the listener under
 * the id it was started with.
 */
public class ImageThumbnailTask extends AsyncTask<String, Void, Bitmap> {

    public interface Listener {
        void onImageSet(Object id, Bitmap bitmap);
    }

    private final Object id;
    private final int height;
    private final int width;
    private Listener listener;

    /**
     * Height comes before width here, while the decode call takes width first.
     */
    public ImageThumbnailTask(Object id, int height, int width) {
        this.id = id;
        this.height = height;
        this.width = width;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only the first blob unique name is read.
     */
    @Override
    protected Bitmap doInBackground(String... uniqueNames) {
        if (uniqueNames == null || uniqueNames.length == 0) {
            return null;
        }
        return BitmapUtils.decodeSampledBitmapFromFile(uniqueNames[0], width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap, from a missing name or a failed decode, is dropped silently; the listener
        // is read only here, so it may be set any time before completion.
        if (bitmap != null && listener != null) {
            listener.onImageSet(id, bitmap);
        }
    }
}
