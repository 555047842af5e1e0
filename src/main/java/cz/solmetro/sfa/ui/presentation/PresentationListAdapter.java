/*
 * Backs the presentations list with one row per presentation and a checkbox on each row. Check
 * marks live in a SparseBooleanArray keyed by row position rather than in the recycled views. Each
 * checkbox carries its row position as a tag, so onCheckedChanged can update the right entry and
 * then forward the event to the optional outside listener. Rows show the name, the type with the
 * summed content size, the comment, the item count and a thumbnail of the lowest-position item.
 * setItems replaces the list and clears all check marks.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.Context;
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
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.utils.PresentationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PresentationListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private LayoutInflater inflater;
    private List<Presentation> items;
    /**
     * Position-indexed check state; an absent position reads as unchecked.
     */
    private SparseBooleanArray checkedItems;
    private CompoundButton.OnCheckedChangeListener _listener;
    private FileSizeFormatter _sizeFormatter;
    private Context _context;

    public PresentationListAdapter(Context context) {
        _context = context;
        inflater = LayoutInflater.from(context);
        checkedItems = new SparseBooleanArray();
        _sizeFormatter = new FileSizeFormatter();
    }

    public void setItems(List<Presentation> items) {
        this.items = items;
        notifyDataSetChanged();
        // Positions refer to the current list, so stale marks would otherwise land on rows of the
        // new list.
        checkedItems.clear();
        _sizeFormatter = new FileSizeFormatter();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Presentation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag. The checkbox
        // listener is attached once here and reused when the row is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.presentation_item, parent, false);
            holder.chbSelected = (CheckBox) convertView.findViewById(R.id.chbSelected);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
            holder.lblType = (TextView) convertView.findViewById(R.id.lblType);
            holder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
            holder.lblNumberOfItems = (TextView) convertView.findViewById(R.id.lblNumberOfItems);
            holder.chbSelected.setOnCheckedChangeListener(this);

            convertView.setTag(holder);
        }
        else  holder = (ViewHolder)convertView.getTag();

        // Alternates backgrounds by position parity; for example, position 3 gets the odd
        // selector.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        // The tag must be updated before setChecked below, because setChecked on a recycled row
        // can fire onCheckedChanged, which reads this tag. With the new position already set, the
        // callback writes the row's own stored state back to the same slot instead of overwriting
        // the previous row's entry.
        holder.chbSelected.setTag(position);
        Presentation presentation = items.get(position);
        holder.lblName.setText(presentation.getName());
        holder.lblType.setText(getTypeLabelForPresentation(presentation));
        holder.lblDescription.setText(presentation.getComment());
        holder.chbSelected.setChecked(checkedItems.get(position));

        // If loading the items throws, this label is left with whatever text the view already had.
        try {
            holder.lblNumberOfItems.setText(_context.getString(R.string.number_of_items) + Integer.toString(presentation.getItems().size()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            // A presentation with no items gets the video drawable. Otherwise the first item by
            // position picks the thumbnail, and its blob name is passed when a blob exists, or
            // null when it does not.
            if (presentation.getItems().size() == 0) {
                holder.image.setImageResource(R.drawable.video);
            } else {
                Blob blob;
                PresentationItem item = presentation.getItemsSortedByPosition().get(0);
                if ((blob = item.getContentBlob()) != null) {
                    PresentationUtils.setThumbnailImageByType(holder.image, item.getType(), blob.getUniqueName());
                } else {
                    PresentationUtils.setThumbnailImageByType(holder.image, item.getType(), null);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Falls back to the same video drawable used for empty presentations.
            holder.image.setImageResource(R.drawable.video);
        }

        return convertView;
    }

    private static class ViewHolder{
        CheckBox chbSelected;
        ImageView image;
        TextView lblName;
        TextView lblType;
        TextView lblDescription;
        TextView lblNumberOfItems;
    }

    /**
     * Walks 0..size-1, so the result is in ascending order and never includes positions beyond the
     * current list.
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> indexes = new ArrayList<>();
        if(items != null && items.size() > 0) {
            for (int index = 0; index < items.size(); index++) {
                if (checkedItems.get(index))
                    indexes.add(index);
            }
        }
        return indexes;
    }

    public void setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener listener)
    {
        _listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in getView is the row position; it is unboxed to an int key.
        checkedItems.put((int) buttonView.getTag(), isChecked);
        if (_listener != null)
            _listener.onCheckedChanged(buttonView, isChecked);
    }

    /**
     * Builds the type name plus the total content size. For example, type "Video" with blobs of
     * 1000 and 2000 bytes sums to 3000 and yields "Video, " followed by the formatted size. With
     * no blobs, or a zero total, only the type name is returned. If an SQLException occurs partway
     * through, the sum collected so far is used.
     */
    private String getTypeLabelForPresentation(Presentation presentation) {
        String type = presentation.getType().getName();
        long length = 0;
        try {
            for (PresentationItem item : presentation.getItems()) {
                if (item.getContentBlob() != null)
                    length += item.getContentBlob().getContentLength();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return type + (length == 0 ? "" : ", " + _sizeFormatter.format(_context, length));
    }
}
