/*
 * Feeds a list with one row per attached file: an icon chosen by content type, the original name,
 * a type/subtype/size label and a date/description label. JPEG and PNG rows show a placeholder
 * while a background task loads their thumbnail for that row position. Checked state is kept per
 * position in a sparse array that setItems clears. onCheckedChanged records each change and
 * forwards it to an optional listener, and getCheckedPositions reads the state back.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.FileSizeFormatter;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Přizpůsobený adapter pro přílohy
 */
public class BusinessRequestDocumentAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private final Context _context;

    private CompoundButton.OnCheckedChangeListener _listener;

    private LayoutInflater  _inflater;
    private List<Blob>      _items;
    private SparseBooleanArray _checkedItems;
    private FileSizeFormatter _sizeFormatter;
    /**
     * Row height taken from the theme's listPreferredItemHeight; thumbnail width and the thumbnail
     * task are sized from it.
     */
    private float _prefferedItemHeight;


    public BusinessRequestDocumentAdapter(Context context){
        _context = context;
        _inflater = LayoutInflater.from(context);
        _checkedItems = new SparseBooleanArray();
        _sizeFormatter = new FileSizeFormatter();
        _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
    }


    @Override
    public int getCount() {
        // Before setItems is called the list is null and the adapter reports zero rows.
        return _items != null ? _items.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items.
        return position;
    }


    /**
     * Nastavení příloh v adapteru
     */
    public void setItems(final List<Blob> items){
        // The list is kept by reference. Checked states are keyed by position, so they are dropped
        // whenever the list is replaced.
        this._items = items;
        _checkedItems.clear();
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder stored
        // as its tag, and a reused row gets that holder back from the tag.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.presentation_item, parent, false);
            holder = new ViewHolder();
            holder.chbSelected = convertView.findViewById(R.id.chbSelected);
            holder.image = convertView.findViewById(R.id.image);
            holder.lblName = convertView.findViewById(R.id.lblName);
            holder.lblType = convertView.findViewById(R.id.lblType);
            holder.lblDescription = convertView.findViewById(R.id.lblDescription);
            holder.chbSelected.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.chbSelected != null) {
            // The tag carries the row position, which onCheckedChanged reads to know which entry
            // changed.
            holder.chbSelected.setTag(position);
            holder.chbSelected.setChecked(_checkedItems.get(position));
        }

        // Reset on every bind because a recycled holder moves between positions; the thumbnail
        // task reads it through getPosition.
        holder.position = position;

        Blob blob = _items.get(position);
        // A null entry returns the row without setting its icon or labels.
        if (blob == null)
            return convertView;

        // vlastní obrázek podle typu
        if (blob.getContentType().equals("image/jpeg") || blob.getContentType().equals("image/png")) {
            // náhled obrázku načteme na pozadí
            try {
                // Only JPEG and PNG get thumbnails; if starting the task fails, the failure is
                // logged and the placeholder stays.
                loadBitmapInBackground(holder, position, blob.getUniqueName());
            } catch (Exception e) {
                LogMessage.logException(e);
            }
        }
        else if (blob.getContentType().equals("application/pdf")) {
            holder.image.setImageResource(R.drawable.pdf);
        }
        else if (blob.getContentType().equals("application/vnd.ms-excel") || blob.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            holder.image.setImageResource(R.drawable.excel);
        }
        else if (blob.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || blob.getContentType().equals("application/msword") ){
            holder.image.setImageResource(R.drawable.word);
        }
        else if(blob.getContentType().equals("application/vnd.ms-powerpoint") || blob.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            holder.image.setImageResource(R.drawable.powerpoint);
        }
        else {
            // Any content type not matched above gets the generic clip icon.
            holder.image.setImageResource(R.drawable.ic_clip);
        }

        holder.lblName.setText(blob.getOriginalName());
        holder.lblType.setText(getTypeLabelForBlob(blob));
        holder.lblDescription.setText(getDescriptionLabelForBlob(blob));

        return convertView;
    }


    private String getTypeLabelForBlob(Blob blob) {
        // Builds the type name, then the subtype name if there is one, then the formatted size if
        // it is non-zero, joined by ", ". For example, a type "Photo" with no subtype and 2048
        // bytes gives "Photo, " followed by the formatter's text for 2048.
        String result = blob.getType().getName();

        if (blob.getSubType() != null)
            result = result + ", " + blob.getSubType().getName();

        return result +
                (blob.getContentLength() != 0 ? ", " + _sizeFormatter.format(_context, blob.getContentLength()) : "");
    }


    private String getDescriptionLabelForBlob(Blob blob) {
        // The creation date is formatted with the default locale's date format, and the
        // description is appended only when it is not empty.
        String result = java.text.DateFormat.getDateInstance().format(blob.getDateCreated());
        if (blob.getDescription().length() > 0)
            result += ", " + blob.getDescription();
        return result;
    }


    private void loadBitmapInBackground(ViewHolder holder, int position, String imagePath) {
        // Reserves a width of twice the row height and shows a placeholder until the task sets the
        // image; tasks use the shared thread pool, so several rows can load at once.
        holder.image.setMinimumWidth((int)(_prefferedItemHeight * 2));
        holder.image.setImageResource(R.drawable.ic_list_photo);

        new ListThumbnailTask(position, holder, _prefferedItemHeight).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position tag set in getView keys the stored state, and the optional listener is told
        // after the state is recorded.
        _checkedItems.put((Integer) buttonView.getTag(), isChecked);

        if (_listener != null){
            _listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public List<Integer> getCheckedPositions() {
        List<Integer> result = new ArrayList<Integer>();

        // Scans positions from 0 up to size-1, so the result is in ascending order; with no items
        // it is empty.
        if (_items != null && _items.size() > 0) {
            for (int i = 0; i < _items.size(); i++) {
                if (_checkedItems.get(i))
                    result.add(i);
            }
        }

        return result;
    }


    /**
     * Cached views of one row, and also the handle ListThumbnailTask uses to reach the image view
     * and the row's current position.
     */
    private static class ViewHolder implements ListThumbnailTask.ViewHolder {
        int position;
        ImageView image;
        TextView lblName;
        TextView lblType;
        TextView lblDescription;
        CheckBox chbSelected;


        @Override
        public ImageView getThumbnailView() {
            return image;
        }


        @Override
        public Object getPosition() {
            return position;
        }
    }
}
