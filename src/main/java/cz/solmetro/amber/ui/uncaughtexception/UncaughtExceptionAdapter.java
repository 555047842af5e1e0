/*
 * Feeds a ListView with one text row per Article, showing each article's name in the platform's
 * one-line list item layout. A null array behaves as an empty list, and rows are recycled through
 * a ViewHolder kept in each view's tag.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;

public class UncaughtExceptionAdapter extends BaseAdapter
{
    private final LayoutInflater _inflater;
    private Article[] _items;

    public UncaughtExceptionAdapter(Context context, Article[] items)
    {
        _inflater = LayoutInflater.from(context);
        _items = items;
    }

    @Override
    public int getCount()
    {
        if (_items == null) {
            return 0;
        } else {
            return _items.length;
        }
    }

    @Override
    public Article getItem(int position)
    {
        // Indexes the array directly, so the position must be within getCount.
        return _items[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A new row is inflated only when the list offers no recycled view; otherwise the cached
        // holder avoids another findViewById.
        if (convertView == null) {
            convertView = _inflater.inflate(android.R.layout.simple_list_item_1, parent,false);

            holder = new ViewHolder();
            holder.lblFileName = convertView.findViewById(android.R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Article item = _items[position];

        try {
            holder.lblFileName.setText(item.name());

        } catch (Exception e) {
            LogMessage.logException(e);
            holder.lblFileName.setText("Unknown");
        }

        return convertView;
    }

    private static class ViewHolder
    {
        TextView lblFileName;
    }
}
