/*
 * List adapter for a mixed list of section headers, photos, attachments, presentations or
 * documents, and an add-document entry, each wrapped in an Item that carries its type and object.
 * The item type's ordinal is also the view type, so a recycled row is reused only for the same
 * type, and a ViewHolder kept in the row tag holds its subviews. Image thumbnails load off the UI
 * thread through ListThumbnailTask, while other attachments get a fixed icon chosen from the
 * content type. Checkbox states are kept by position in a SparseBooleanArray, updated from the
 * checkbox tag and forwarded to an optional outside listener; setItems clears them.
 */
package cz.solmetro.sfa.ui.customer;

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
import cz.solmetro.amber.formatters.FileSizeFormatter;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerPhotosAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context _context;
    private LayoutInflater inflater;
    private List<Item> items;
    /**
     * Maps a list position to its checked state; positions never stored read as false.
     */
    private SparseBooleanArray checkedItems;
    private FileSizeFormatter _sizeFormatter;
    /**
     * The theme's preferred list item height, used as the thumbnail size and, doubled, as the
     * minimum image width.
     */
    private float _prefferedItemHeight;
    /**
     * Decides checkbox visibility only when a row is first inflated.
     */
    private boolean _showCheckBoxes;
    private CompoundButton.OnCheckedChangeListener _listener;


    /**
     * Each constant's ordinal is used as an adapter view type, so adding or reordering constants
     * changes the view type numbers; getViewTypeCount follows the constant count automatically.
     */
    public static enum ItemType {
        HEADER,
        PRESENTATION,
        DOCUMENTS,
        PHOTO,
        ACTIVITY_PHOTO,
        ATTACHMENT,
        NEW_ATTACHMENT,
    }

    /**
     * By the casts in getView and the id getters, the object is a Blob for PHOTO, ACTIVITY_PHOTO
     * and ATTACHMENT, a Presentation for PRESENTATION and DOCUMENTS, and a String for HEADER; it
     * is not read for NEW_ATTACHMENT.
     */
    public static class Item {
        private ItemType _type;
        private Object _object;

        public Item(ItemType type, Object object) {
            this._type = type;
            this._object = object;
        }

        public Object getObject() {
            return _object;
        }

        public ItemType getType() {
            return _type;
        }
    }

    /**
     * Gives the thumbnail task the row's current position and its image view; position is
     * rewritten on every bind because recycled rows move.
     */
    private static class ViewHolder implements ListThumbnailTask.ViewHolder {
        public int position;
        public ImageView image;
        public TextView lblName;
        public TextView lblType;
        public TextView lblDescription;
        public CheckBox chbSelected;
        public GroupLayout lblHeader;

        @Override
        public Object getPosition() {
            return position;
        }


        @Override
        public ImageView getThumbnailView() {
            return image;
        }
    }

    public CustomerPhotosAdapter(Context context, boolean showCheckBoxes) {
        this._context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        _showCheckBoxes = showCheckBoxes;
        checkedItems = new SparseBooleanArray();
        _sizeFormatter = new FileSizeFormatter();
        _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
    }

    @Override
    public int getCount() {
        // setItems accepts whatever list it is given, so a null list is reported as empty.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, matching the ordinals returned by getItemViewType.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across setItems or
        // removeItem.
        return position;
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<Item> items) {
        this.items = items;
        // Stored checked states refer to positions in the old list, so they are dropped with it.
        checkedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the Blob for photo and attachment rows, and null for headers, presentations,
     * documents and the add entry.
     */
    public Blob getItemBlob(int position) {
        Item item = items.get(position);

        switch (item.getType()) {
            case PHOTO:
            case ACTIVITY_PHOTO:
            case ATTACHMENT:
                return (Blob)item.getObject();
        }

        return null;
    }

    /**
     * Blob rows and presentation or document rows yield their entity id; headers and the add entry
     * yield null.
     */
    public UUID getItemUid(int position) {
        Item item = items.get(position);

        switch (item.getType()) {
            case PHOTO:
            case ACTIVITY_PHOTO:
            case ATTACHMENT:
                return ((Blob)item.getObject()).getId();
            case PRESENTATION:
            case DOCUMENTS:
                return ((Presentation) item.getObject()).getId();
        }

        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Turns the ordinal back into the enum so the switches below can branch by type.
        ItemType elementType = ItemType.values()[getItemViewType(position)];

        // This fresh holder is used only for a new row; a recycled row replaces it with the holder
        // stored in its tag.
        ViewHolder holder = new ViewHolder();
        View res = convertView;

        if (res == null) {
            switch (elementType) {
                case PHOTO:
                case ACTIVITY_PHOTO:
                case ATTACHMENT:
                case PRESENTATION:
                case DOCUMENTS:
                case NEW_ATTACHMENT:
                    // Every non-header type shares the presentation_item layout, and the checkbox
                    // is wired to this adapter as its listener.
                    res = inflater.inflate(R.layout.presentation_item, parent, false);
                    holder.chbSelected = (CheckBox) res.findViewById(R.id.chbSelected);
                    holder.image = (ImageView) res.findViewById(R.id.image);
                    holder.lblName = (TextView) res.findViewById(R.id.lblName);
                    holder.lblType = (TextView) res.findViewById(R.id.lblType);
                    holder.lblDescription = (TextView) res.findViewById(R.id.lblDescription);
                    holder.chbSelected.setOnCheckedChangeListener(this);
                    if (holder.chbSelected != null)
                        holder.chbSelected.setVisibility(_showCheckBoxes ? View.VISIBLE : View.GONE);
                    break;
                case HEADER:
                    res = inflater.inflate(R.layout.customer_photo_list_header, parent, false);
                    holder.lblHeader = (GroupLayout) res.findViewById(R.id.lblHeader);
                    break;
            }
            // Storing the holder on the row lets a recycled row skip the findViewById calls.
            res.setTag(holder);
        } else {
            holder = (ViewHolder) res.getTag();
        }
        holder.position = position;

        if (holder.chbSelected != null) {
            // The tag is set before setChecked because setChecked can fire onCheckedChanged, which
            // reads the tag; with the tag already current, the restored value is written back
            // under this same position.
            holder.chbSelected.setTag(Integer.valueOf(position));
            holder.chbSelected.setChecked(checkedItems.get(position));
        }

        switch (elementType) {
            case PHOTO:
            case ACTIVITY_PHOTO: {
                Blob blob = (Blob) items.get(position).getObject();
                // A null blob leaves the row as inflated or recycled, with no labels or image set.
                if (blob == null) {
                    return res;
                }
                loadBitmapInBackground(holder, position, blob.getUniqueName());
                holder.lblName.setText(blob.getOriginalName());
                holder.lblType.setText(getTypeLabelForBlob(blob));
                holder.lblDescription.setText(getDescriptionLabelForBlob(blob));
                break;
            }
            case ATTACHMENT: {
                Blob attachment = (Blob) items.get(position).getObject();
                if (attachment == null) {
                    return res;
                }

                // Only JPEG and PNG attachments get a real thumbnail; known document types get a
                // matching icon, and any other content type gets the clip icon.
                if (attachment.getContentType().equals("image/jpeg") || attachment.getContentType().equals("image/png")) {
                    loadBitmapInBackground(holder, position, attachment.getUniqueName());
                } else if (attachment.getContentType().equals("application/pdf")) {
                    holder.image.setImageResource(R.drawable.pdf);
                } else if (attachment.getContentType().equals("application/vnd.ms-excel") || attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                    holder.image.setImageResource(R.drawable.excel);
                } else if (attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || attachment.getContentType().equals("application/msword")) {
                    holder.image.setImageResource(R.drawable.word);
                } else if (attachment.getContentType().equals("application/vnd.ms-powerpoint") || attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                    holder.image.setImageResource(R.drawable.powerpoint);
                } else {
                    holder.image.setImageResource(R.drawable.ic_clip);
                }
                holder.lblName.setText(attachment.getOriginalName());
                holder.lblType.setText(getTypeLabelForBlob(attachment));
                holder.lblDescription.setText(getDescriptionLabelForBlob(attachment));

                break;
            }
            case NEW_ATTACHMENT: {
                holder.lblName.setText(R.string.add_document);
                holder.lblDescription.setText("");
                // Invisible rather than gone, so the add row keeps the same layout width as the
                // selectable rows.
                holder.chbSelected.setVisibility(View.INVISIBLE);
                holder.image.setImageResource(R.drawable.ic_plus);
                // Adds 50 pixels of bottom padding below the plus icon on this row.
                holder.image.setPadding(0, 0, 0, 50);
                break;
            }

            case DOCUMENTS:
            case PRESENTATION: {
                Presentation presentation = (Presentation)items.get(position).getObject();
                holder.lblName.setText(presentation.getName());
                holder.lblType.setText(getTypeLabelForPresentation(presentation));
                holder.lblDescription.setText(presentation.getComment());
                // Presentations and documents cannot be selected, so their checkbox is hidden even
                // when checkboxes are shown.
                holder.chbSelected.setVisibility(View.INVISIBLE);
                try {
                    // The icon comes from the first presentation item's type: an empty
                    // presentation, an unrecognised type or a SQLException while loading the items
                    // all fall back to the video icon.
                    if (presentation.getItems().size() == 0) {
                        holder.image.setImageResource(R.drawable.video);
                    } else {
                        PresentationItem pi = presentation.getItems().get(0);
                        switch (pi.getType()) {
                            case IMAGE:
                                Blob blob = pi.getContentBlob();
                                // A missing content blob is handed to the task as a null name
                                // after the placeholder is set.
                                loadBitmapInBackground(holder, position, blob != null ? blob.getUniqueName() : null);
                                break;
                            case PDF:
                                holder.image.setImageResource(R.drawable.pdf);
                                break;
                            case EXCEL:
                                holder.image.setImageResource(R.drawable.excel);
                                break;
                            case WORD:
                                holder.image.setImageResource(R.drawable.word);
                                break;
                            case PPT:
                                holder.image.setImageResource(R.drawable.powerpoint);
                                break;
                            default:
                                holder.image.setImageResource(R.drawable.video);
                                break;
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    holder.image.setImageResource(R.drawable.video);
                }
                break;
            }
            case HEADER: {
                String header = (String)items.get(position).getObject();
                // A header row's object is the label text itself.
                holder.lblHeader.setLabel(header);
                break;
            }
        }

        return res;
    }

    /**
     * Scans only positions 0 to size-1, so stored states beyond the current list are ignored, and
     * the result is in ascending order.
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> result = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (checkedItems.get(i)) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the Integer position that getView set on this checkbox.
        checkedItems.put((Integer)buttonView.getTag(), isChecked);
        if (_listener != null) {
            _listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        _listener = listener;
    }

    private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName) {
        // The placeholder shows until the task replaces it; with an item height of 48 px the image
        // keeps a minimum width of 96 px.
        holder.image.setMinimumWidth((int)(_prefferedItemHeight * 2));
        holder.image.setImageResource(R.drawable.ic_list_photo);
        ListThumbnailTask task = new ListThumbnailTask(position, holder, _prefferedItemHeight);
        // The thread-pool executor lets several thumbnails load in parallel instead of queuing on
        // AsyncTask's serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
    }

    /**
     * Builds a label of the form type name, then the subtype name when present, then the formatted
     * size; a zero content length leaves the size out.
     */
    private String getTypeLabelForBlob(Blob blob) {
        String res = blob.getType().getName();
        if (blob.getSubType() != null) {
            res += ", " + blob.getSubType().getName();
        }
        return res + (blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength()));
    }

    private String getTypeLabelForPresentation(Presentation presentation) {
        String res = presentation.getType().getName();
        // Sums the content lengths of every item that has a blob; a SQLException stops the sum and
        // keeps the partial total, and a total of zero omits the size.
        long filesize = 0;
        try {
            for (PresentationItem item : presentation.getItems()) {
                if (item.getContentBlob() != null) {
                    filesize += item.getContentBlob().getContentLength();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res + (filesize == 0 ? "" : ", " + _sizeFormatter.format(_context, filesize));
    }

    private String getDescriptionLabelForBlob(Blob blob) {
        // The creation date uses the default locale's date format, and the description is appended
        // after a comma only when it is non-empty.
        String res = DateFormat.getDateInstance().format(blob.getDateCreated());
        return blob.getDescription().length() > 0 ? res + ", " + blob.getDescription() : res;
    }

    public void removeItem(int i) {
        // Does not call notifyDataSetChanged, so the list redraws only when the caller triggers
        // it.
        items.remove(i);
        checkedItems.put(i, false);
    }

}
