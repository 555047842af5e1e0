/*
 * Adapts a list of Blob attachments for a grid, with one photos_item row per Blob showing a
 * thumbnail, creation date, description and subtype name. Items come only from setItems, which
 * also notifies the adapter, and getCount reports zero until then. Image blobs get a placeholder
 * and start a ListThumbnailTask on the thread pool; the task receives the row's ViewHolder through
 * the ListThumbnailTask.ViewHolder interface. Other blobs get a gray document icon. All sizes
 * derive from a preferred item height chosen once from the large_layout flag.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;

import java.text.DateFormat;
import java.util.List;

public class PhotosAdapter extends BaseAdapter {

    private List<Blob> _items;
    private final Context _context;
    private final LayoutInflater _inflater;
    /**
     * This is the pixel size of 250 dp on large layouts and 150 dp otherwise. Thumbnails are
     * requested at this height, and views get twice this value as their minimum width.
     */
    private final float _prefferedItemHeight;

    public PhotosAdapter(Context context){
        _context = context;
        _inflater = LayoutInflater.from(context);
        _prefferedItemHeight = ScreenUtils.dpToPixels(context, context.getResources().getBoolean(R.bool.large_layout) ? 250 : 150);
    }

    @Override
    public int getCount() {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public Blob getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setItems replaces the list.
        return position;
    }

    public void setItems(List<Blob> items) {
        _items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.photos_item, parent, false);
            holder.imgPhoto = convertView.findViewById(R.id.imgPhoto);
            holder.lblDate = convertView.findViewById(R.id.lblDate);
            holder.lblDescription = convertView.findViewById(R.id.lblDescription);
            holder.lblTypeName = convertView.findViewById(R.id.lblTypeName);
            convertView.setTag(holder);
        }
        else {
            // A recycled view already carries its holder in its tag. The position is refreshed
            // below so the holder reports the row it now shows.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        Blob blob = _items.get(position);
        try {
            if (blob != null && (blob.getContentType().equals("image/jpeg") || blob.getContentType().equals("image/png"))) {
                loadBitmapInBackground(holder, position, blob.getUniqueName());
            }
            else {
                // mutate keeps the tint from changing drawable state shared with other users of
                // the icon. The inset of one sixth of the preferred height, e.g. 25 dp at 150 dp,
                // shrinks the icon inside the cell.
                Drawable d = ContextCompat.getDrawable(_context, R.drawable.ic_document_attachment).mutate();
                InsetDrawable id = new InsetDrawable(d, (int)(_prefferedItemHeight / 6));
                id.setTint(Color.GRAY);
                holder.imgPhoto.setImageDrawable(id);
            }
        } catch (Exception e) {
            LogMessage.logException(e);
            // getView cannot declare checked exceptions, so failures are logged and rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        holder.imgPhoto.setMinimumWidth((int)(2 * _prefferedItemHeight));
        holder.imgPhoto.setMinimumHeight((int)(_prefferedItemHeight));
        holder.lblDate.setText(blob == null ? "" : DateFormat.getDateInstance().format(blob.getDateCreated()));
        holder.lblDescription.setText(blob == null ? "" : blob.getDescription());
        holder.lblTypeName.setText(blob == null || blob.getSubType() == null ? "" : blob.getSubType().getName());

        return convertView;
    }

    private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName) {
        // Setting the placeholder first keeps a recycled row from showing the previous row's image
        // while the task runs.
        holder.imgPhoto.setImageResource(R.drawable.ic_list_photo);
        ListThumbnailTask task = new ListThumbnailTask(position, holder, _prefferedItemHeight);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
    }

    private static class ViewHolder implements ListThumbnailTask.ViewHolder {
        ImageView imgPhoto;
        TextView lblDate;
        TextView lblDescription;
        TextView lblTypeName;
        int position;

        @Override
        public Object getPosition() {
            return this.position;
        }

        @Override
        public ImageView getThumbnailView() {
            return this.imgPhoto;
        }
    }
}
