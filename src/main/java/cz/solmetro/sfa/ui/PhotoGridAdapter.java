/*
 * Binds a list of Blob attachments to grid cells, each showing a thumbnail, the creation date and
 * the description. getView reuses cells through a ViewHolder kept in the view tag. JPEG and PNG
 * blobs get a sized placeholder and then a ListThumbnailTask on the thread pool; other content
 * types show a clip icon. setItems swaps the list and notifies the grid.
 */
package cz.solmetro.sfa.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;

import java.text.DateFormat;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context _context;
    private LayoutInflater _inflater;
    private List<Blob> _items;
    /**
     * Preferred thumbnail height in pixels: 250 dp on tablets, 150 dp otherwise.
     */
    private float _prefferedItemHeight;

    public PhotoGridAdapter(Activity activity) {
        _context = activity;
        _inflater = LayoutInflater.from(activity);
        _prefferedItemHeight = ScreenUtils.dpToPixels(_context, TabletUtils.isTablet(activity) ? 250 : 150);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty instead of failing.
        return (_items != null) ? _items.size() : 0;
    }

    @Override
    public Blob getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference and redraws at once.
     */
    public void setItems(List<Blob> items) {
        _items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new holder is made on every call but is replaced when a recycled view already carries
        // one in its tag.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.photo_grid_item, parent, false);
            holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
            holder.lblDate = (TextView)convertView.findViewById(R.id.lblDate);
            holder.lblDescription = (TextView)convertView.findViewById(R.id.lblDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Updated on every bind, so getPosition reports the row a recycled view shows now, not the
        // one it was created for.
        holder.position = position;
        Blob item = _items.get(position);
        // A null entry is returned without binding.
        if (item == null)
            return convertView;

        if (! item.getContentType().equals("image/jpeg")
                && ! item.getContentType().equals("image/png")) {
            holder.imgPhoto.setImageResource(R.drawable.ic_clip);
        } else {
            try {
                loadBitmapInBackground(holder, position, item.getUniqueName());
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
        }

        holder.lblDate.setText(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(item.getDateCreated()));
        holder.lblDescription.setText(item.getDescription());

        return convertView;
    }

    private static class ViewHolder implements ListThumbnailTask.ViewHolder {

        int position;
        ImageView imgPhoto;
        TextView lblDate;
        TextView lblDescription;

        @Override
        public Object getPosition() {
            return position;
        }

        @Override
        public ImageView getThumbnailView() {
            return imgPhoto;
        }
    }

    /**
     * The placeholder is sized first so the cell has its final size before the thumbnail arrives;
     * for example, a preferred height of 300 px gives a minimum of 600 by 300 px.
     */
    private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName) {

        // set view size to display placeholder instead of empty space
        // the thumbnail will hopefully be loaded in background
        holder.imgPhoto.setMinimumWidth((int) (_prefferedItemHeight * 2));
        holder.imgPhoto.setMinimumHeight((int) _prefferedItemHeight);
        holder.imgPhoto.setImageResource(R.drawable.ic_list_photo);

        // execute task on separate thread
        ListThumbnailTask t = new ListThumbnailTask(position, holder, _prefferedItemHeight);
        // THREAD_POOL_EXECUTOR lets several thumbnails load in parallel instead of queueing on
        // AsyncTask's serial executor. The blob's unique name is the task's parameter.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
    }
}
