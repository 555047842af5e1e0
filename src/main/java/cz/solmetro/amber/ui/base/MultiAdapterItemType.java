/*
 * Describes one kind of row in a multi-type list: a type id, a layout resource, and how to build
 * and fill a view holder. getView reuses convertView when it is given, and otherwise inflates the
 * layout, creates a holder, fills the holder's @IView fields and stores it as the view's tag. It
 * then binds the item and sets the row background.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.R;

import java.util.List;

public abstract class MultiAdapterItemType<T, HOLDER> {

    private final int _typeId;
    private final int _layoutResId;

    public MultiAdapterItemType(int typeId, int layoutResId) {
        _typeId = typeId;
        _layoutResId = layoutResId;
    }

    public int getTypeId() {
        return _typeId;
    }

    public int getLayoutResId() {
        return _layoutResId;
    }

    protected abstract HOLDER createHolder();

    /**
     * By default the selector alternates by position: position 0 gets the even selector, 1 the odd
     * one, and 2 the even one again. Returning null keeps the view's existing background.
     */
    protected Integer getBackgroundResource(Object item, int position) {
        return (position % 2 == 0)
                ? R.drawable.list_item_selector_even
                : R.drawable.list_item_selector_odd;
    }

    protected abstract void updateView(HOLDER holder, Object item, Context context);

    @SuppressWarnings("unchecked")
    public View getView(LayoutInflater inflater, List<MultiAdapterItem<?, ?>> items, int position, View convertView, ViewGroup parent) {
        HOLDER holder;

        if (convertView == null) {
            convertView = inflater.inflate(_layoutResId, parent, false);

            holder = createHolder();
            assignHolderViews(holder, convertView);

            convertView.setTag(holder);
        }
        else {
            // The tag is cast without a check. A recycled view must therefore have been built by
            // this same item type, which depends on the adapter reporting a matching view type.
            holder = (HOLDER) convertView.getTag();
        }

        MultiAdapterItem<?, ?> item = items.get(position);
        // updateView receives the unwrapped item, whereas getBackgroundResource below receives the
        // MultiAdapterItem wrapper.
        updateView(holder, item.getItem(), inflater.getContext());

        // getBackgroundResource is called twice, so an override should return the same value on
        // both calls.
        if (getBackgroundResource(item, position) != null) {
            convertView.setBackgroundResource(getBackgroundResource(item, position));
        }

        return convertView;
    }

    protected void assignHolderViews(Object holder, View convertView) {
        ViewInjector.injectViews(holder, convertView);
        convertView.setTag(holder);
    }

}
