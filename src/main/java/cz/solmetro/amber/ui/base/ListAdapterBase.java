/*
 * Base adapter over a list that reuses row views. getView inflates a row from getLayoutResId only
 * when no view is offered for reuse, then creates a holder, injects its @IView fields from the
 * row, and stores it as the view's tag. Every call, whether the row is reused or new, binds
 * through updateView and sets the background from getBackgroundResource. Item ids are positions
 * here. The list can be replaced with setItems or grown with addItem, and both notify the attached
 * views.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: a new row is inflated from getLayoutResId, gets a holder
 * from getNewViewHolderInstance with its @IView fields injected and kept as the view's tag, and
 * every bind goes through updateView. Rows get alternating backgrounds.
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Never null, because both the constructor and setItems put an empty list in place of null.
     */
    private List<T> items;

    public ListAdapterBase(Context context) {
        this(context, null);
    }

    /**
     * The list itself is kept, not a copy, so changes to it show after notifyDataSetChanged.
     */
    public ListAdapterBase(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items != null ? items : new ArrayList<>();
    }

    protected abstract int getLayoutResId();

    protected abstract Object getNewViewHolderInstance();

    protected abstract void updateView(View view, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions move when items change; EntitiesAdapterBase overrides this with ids derived
        // from the entities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // parent supplies the layout params, but the row is not attached to it, because the
            // list adds the row itself.
            view = inflater.inflate(getLayoutResId(), parent, false);

            Object holder = getNewViewHolderInstance();
            // A null holder leaves the tag unset, so updateView then has no holder on the row.
            if (holder != null) {
                assignHolderViews(holder, view);
                view.setTag(holder);
            }
        }

        T item = getItem(position);
        updateView(view, item, position);

        // Set on every bind because a reused row may come from a position of the other parity. For
        // example, a row first shown at position 0 (even) and reused for position 3 gets the odd
        // selector.
        int background = getBackgroundResource(item, position);
        if (background != 0) {
            view.setBackgroundResource(background);
        }

        return view;
    }

    /**
     * Even and odd rows get different selectors; 0 keeps the layout's own background.
     */
    protected int getBackgroundResource(T value, int position) {
        // Position 0 is even, so the first row uses the even selector.
        return (position % 2 == 0)
                ? R.drawable.list_item_selector_even
                : R.drawable.list_item_selector_odd;
    }

    protected void assignHolderViews(Object holder, View view) {
        ViewInjector.injectViews(holder, view);
    }

    public List<T> getItems() {
        return items;
    }

    protected List<T> getItemsInternal() {
        return items;
    }

    public void setItems(List<T> items) {
        setItems(items, true);
    }

    /**
     * Null stands for an empty list.
     */
    public void setItems(List<T> items, boolean notify) {
        this.items = items != null ? items : new ArrayList<>();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        // Adds to the kept list, which is the caller's own list if one was passed in, so the
        // caller sees the new item too.
        items.add(item);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    protected LayoutInflater getLayoutInflater() {
        return inflater;
    }

    protected <TEntity extends SfaEntity> ISfaDao<TEntity> getDao(Class<TEntity> tEntityClass) {
        return Application.getInstance().getDao(tEntityClass);
    }
}
