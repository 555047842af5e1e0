/*
 * Decorator base for EnhancedListAdapter that forwards every adapter call unchanged to the wrapped
 * adapter. Subclasses override only the calls they need to change and inherit plain forwarding for
 * the rest. Data set observers are registered on the wrapped adapter, so notifications raised
 * there reach list views that hold the wrapper.
 */
package cz.solmetro.amber.ui.base.controls.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class EnhancedListAdapterWrap<ENTITY> implements EnhancedListAdapter<ENTITY>
{
    /**
     * All state lives in the wrapped adapter; the wrapper keeps no items, counts or observers of
     * its own.
     */
    private final EnhancedListAdapter<ENTITY> origin;

    public EnhancedListAdapterWrap(EnhancedListAdapter<ENTITY> origin)
    {
        this.origin = origin;
    }

    /**
     * Forwarded without copying, so the wrapped adapter decides whether observers are notified
     * after the swap.
     */
    @Override
    public void setItems(List<ENTITY> items)
    {
        origin.setItems(items);
    }

    @Override
    public void notifyDataSetChanged()
    {
        origin.notifyDataSetChanged();
    }

    @Override
    public int positionOf(ENTITY item)
    {
        return origin.positionOf(item);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return origin.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int i)
    {
        return origin.isEnabled(i);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver)
    {
        origin.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
    {
        origin.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public int getCount()
    {
        return origin.getCount();
    }

    @Override
    public Object getItem(int i)
    {
        return origin.getItem(i);
    }

    @Override
    public long getItemId(int i)
    {
        return origin.getItemId(i);
    }

    @Override
    public boolean hasStableIds()
    {
        return origin.hasStableIds();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        return origin.getView(i, view, viewGroup);
    }

    @Override
    public int getItemViewType(int i)
    {
        return origin.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount()
    {
        return origin.getViewTypeCount();
    }

    @Override
    public boolean isEmpty()
    {
        return origin.isEmpty();
    }
}
