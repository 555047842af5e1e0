/*
 * Adapter that holds a list of entities and renders each row through a ListItemControl. The
 * control inflates a row view once, and recycled views are refilled with the entity and position
 * through update. If rendering fails, the row becomes a plain error text instead of propagating
 * the exception.
 */
package cz.solmetro.amber.ui.base.controls.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;

import java.util.List;

public class SimpleAdapter<ENTITY> extends BaseAdapter implements EnhancedListAdapter<ENTITY>
{
    private List<ENTITY> items;

    private final ListItemControl<ENTITY> control;

    public SimpleAdapter(ListItemControl<ENTITY> control)
    {
        this.control = control;
    }

    @Override
    public int getCount()
    {
        // With no list set yet, the adapter reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public ENTITY getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position doubles as its id, so ids change when items move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        try
        {
            // Recycled views skip inflation and are only refilled by update.
            if(view == null)
                view = control.view(viewGroup);
            control.update(view, items.get(i), i);
            return view;
        }
        catch (Exception ex)
        {
            // Logs the failure and shows a fallback text view, so one bad row does not break the
            // whole list.
            LogMessage.logException(ex);
            TextView text = new TextView(viewGroup.getContext());
            text.setText(R.string.unknown_error);
            return text;
        }
    }

    @Override
    public void setItems(List<ENTITY> items)
    {
        this.items = items;
        // Notifies attached list views so they redraw with the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int positionOf(ENTITY item)
    {
        // Linear scan by equals: the first match wins if there are duplicates, and -1 means not
        // found.
        for(int i = 0; i < items.size(); i++)
            if(items.get(i).equals(item))
                return i;
        return -1;
    }
}
