/*
 * Adapter that shows blob entries in the presentation_item layout with the checkbox and type label
 * hidden. Each row first gets the icon for its content type. Previewable types then get a
 * placeholder and a thumbnail produced by ListThumbnailTask on the thread pool. The holder records
 * the row position and exposes it through getPosition.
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

public class PromoActionPhotoListAdapter extends EntitiesAdapterBase<Blob> {

    /**
     * The theme's preferred list item height, used to size the thumbnails.
     */
    private final float _prefferedItemHeight;

    public PromoActionPhotoListAdapter(Context context, List<Blob> objects) {
        super(context, objects);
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
    protected void updateView(View view, Blob blob, int position) {
        // The holder is stored on the view's tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.chbSelected.setVisibility(View.GONE);

        // Recycled views get a new position on every bind, and the holder keeps the current one
        // for getPosition.
        holder.position = position;

        holder.lblName.setText(blob.getOriginalName());
        holder.lblType.setVisibility(View.GONE);
        holder.lblDescription.setText(blob.getDescription());

        ContentTypeInfo info = ContentTypeInfo.getForContentType(blob.getContentType());
        // The icon is set first, so non-previewable types and failed loads still show it.
        holder.image.setImageResource(info.getImageResId());

        if(info.isPreviewable())
        {
            try {
                loadBitmapInBackground(holder, position, blob.getUniqueName());
            } catch (Exception ex) {
                LogMessage.logException(ex);
                holder.image.setImageResource(info.getImageResId());
            }
        }
    }

    private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName){
        // The minimum width is twice the item height; for example, a 144 px height gives at least
        // 288 px.
        holder.image.setMinimumWidth((int) (_prefferedItemHeight * 2.0));
        holder.image.setImageResource(R.drawable.ic_list_photo);
        ListThumbnailTask task = new ListThumbnailTask(position, holder, _prefferedItemHeight);
        // THREAD_POOL_EXECUTOR runs thumbnail tasks in parallel rather than on AsyncTask's default
        // serial executor; a new task is started on every bind.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
    }
    private static class ViewHolder implements ListThumbnailTask.ViewHolder{
        int position;
        @IView
        ImageView image;
        @IView
        TextView lblName;
        @IView
        TextView lblType;
        @IView
        TextView lblDescription;
        @IView
        CheckBox chbSelected;

        @Override
        public Object getPosition() {
            // The int position is boxed into an Integer.
            return position;
        }

        @Override
        public ImageView getThumbnailView() {
            return image;
        }
    }
}
