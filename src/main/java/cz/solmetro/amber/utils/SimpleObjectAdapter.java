/*
 * Shows a list of items as single-line rows for an ArrayAdapter-based list or spinner, building
 * both the closed view and the drop-down row from the same text setup. getView and getDropDownView
 * differ only in which layout they inflate. getViewInternal reuses recycled rows through a
 * ViewHolder, optionally alternates two backgrounds, and fills the text from a TextBinder, else an
 * IFormatter, else toString.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

public class SimpleObjectAdapter<T> extends ArrayAdapter<T> {
    private final LayoutInflater _inflater;
    private IFormatter<T> _formatter;
    private TextBinder<T> _textBinder;
    private int _textViewResId;
    /**
     * Id of the TextView looked up inside whichever layout is inflated, so both the row layout and
     * the drop-down layout must contain a view with this id.
     */
    private int _nameResId;
    private int _dropDownResId;
    /**
     * Alternating backgrounds are applied only when both the odd and the even id are set; with
     * either one missing, backgrounds stay as the layout or a recycled row left them.
     */
    private Integer _listItemSelectorOddResId;
    private Integer _listItemSelectorEvenResId;
    
    public interface TextBinder<T> {
        void setTextValue(TextView lblText, T item);
    }

    public SimpleObjectAdapter(Context context, int textViewResId,
                               int nameResId, int dropDownResId, List<T> items) {
        super(context, textViewResId, items);
        _inflater = LayoutInflater.from(context);
        _textViewResId = textViewResId;
        _nameResId = nameResId;
        _dropDownResId = dropDownResId;
    }

    private static class ViewHolder {
        TextView lblText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, _textViewResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewInternal(position, convertView, parent, _dropDownResId);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * When addNewItem is true and the item is not found, it is appended at the end, so the
     * returned index is then the last position; otherwise the result can be -1.
     */
    public int getPosition(T item, boolean addNewItem) {
        if (addNewItem && getPosition(item) == -1)
            add(item);
        return getPosition(item);
    }

    public void setListItemSelectorEvenResId(Integer listItemSelectorEvenResId) {
        this._listItemSelectorEvenResId = listItemSelectorEvenResId;
    }

    public void setListItemSelectorOddResId(Integer listItemSelectorOddResId) {
        this._listItemSelectorOddResId = listItemSelectorOddResId;
    }

    public void setFormatter(IFormatter<T> formatter){
        _formatter = formatter;
    }

    public void setTextBinder(TextBinder<T> textBinder) {
        _textBinder = textBinder;
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent,
                                 int textViewResId) {
        View v;
        ViewHolder holder;
        // Recycled views are expected to carry the ViewHolder tag set in this branch, which saves
        // a findViewById on every bind.
        if (convertView == null) {
            v = _inflater.inflate(textViewResId, parent, false);
            holder = new ViewHolder();
            holder.lblText = (TextView) v.findViewById(_nameResId);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        if (_listItemSelectorEvenResId != null && _listItemSelectorOddResId != null) {
            // Position 0 gets the even selector, 1 the odd one, 2 the even one again.
            v.setBackgroundResource(position % 2 != 0 ? _listItemSelectorOddResId : _listItemSelectorEvenResId);
        }
        T object = getItem(position);
        // A TextBinder takes precedence over a formatter, and toString is used only when neither
        // is set.
        if (_textBinder != null)
            _textBinder.setTextValue(holder.lblText, object);
        else if (_formatter != null)
            holder.lblText.setText(_formatter.format(getContext(), object));
        else
            holder.lblText.setText(object.toString());
        return v;
    }
}
