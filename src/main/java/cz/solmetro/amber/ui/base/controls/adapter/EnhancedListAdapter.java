/*
 * Extends the platform list adapter so callers can replace the item list and look up an item's
 * position.
 */
package cz.solmetro.amber.ui.base.controls.adapter;

import android.widget.ListAdapter;

import java.util.List;

public interface EnhancedListAdapter<ENTITY> extends ListAdapter
{
    void setItems(List<ENTITY> items);
    void notifyDataSetChanged();
    int positionOf(ENTITY item);
}
