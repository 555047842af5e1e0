/*
 * Shows the elements of a List in a single-choice ListView and hands the clicked element, with its
 * position, to a callback. It works like the cursor-based list control. The ListView and its
 * Adapter are built once, on the first view() or update(), and each row is drawn by a
 * ListItemControl. update() makes the adapter re-read the list, checks the selected position, and
 * scrolls to that row when it lies outside the visible range. init() and clear() do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.List;

public final class DataListControl2<T> implements Control {

    /**
     * The item is the list element itself, so, unlike a cursor, it stays valid after other rows
     * are read.
     */
    public static final class SelectedItem<T> {

        private final int position;
        private final T item;

        public SelectedItem(final int position, final T item) {

            this.position = position;
            this.item = item;
        }

        public int position() {

            return this.position;
        }

        public T item() {

            return this.item;
        }
    }

    /**
     * Reads the list from its Value on every count and item lookup, so after notifyDataSetChanged
     * the list shows whatever list the Value gives at that time. UncheckedValue lets these
     * overrides, which cannot throw checked exceptions, read that list.
     */
    private static final class Adapter<T> extends BaseAdapter {

        private final ListItemControl<T> control;
        private final UncheckedValue<List<T>> items;

        public Adapter(final ListItemControl<T> control, final Value<List<T>> items) {

            this.control = control;
            this.items = new UncheckedValue<>(items);
        }

        @Override
        public int getCount() {

            return this.items.value().size();
        }

        @Override
        public T getItem(final int position) {

            // A position outside the list fails in List.get; during getView, that failure ends in
            // the error label below.
            return this.items.value().get(position);
        }

        @Override
        public long getItemId(final int position) {

            // Ids are positions, not item identities, so they shift when elements are added or
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            try {

                if (view == null) {
                    view = this.control.view(parent);
                }

                // A recycled view is refilled with the new element; the item control must reset
                // every part of the row it sets.
                this.control.update(view, this.getItem(position), position);

                return view;

            } catch (final Exception e) {

                // The failure is logged and an unknown_error label replaces the row, so the rest
                // of the list still renders.
                LogMessage.logException(e);

                final TextView label = new TextView(parent.getContext());
                label.setText(R.string.unknown_error);

                return label;
            }
        }
    }

    private final Value<ListView> view;
    private final Value<Integer> selected;

    public DataListControl2(final Value<Context> context, final Value<List<T>> items, final ListItemControl<T> itemControl) {
        
        // With -1 as the selection nothing is checked, and with the empty action a click has no
        // effect.
        this(context, items, () -> -1, (item) -> {}, itemControl);    
    }
    
    public DataListControl2(final Value<Context> context, final Value<List<T>> items,
            final Value<Integer> selected,
            final Procedure<SelectedItem<T>> selectedAction, final ListItemControl<T> control) {

        this.view = new Cached<>(() -> {

            final ListView view = new ListView(context.value());

            view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            view.setDrawSelectorOnTop(true);
            view.setOnItemClickListener((parent, child, position, id) -> {

                try {

                    // The unchecked cast matches the Adapter installed below. A failing action is
                    // logged and rethrown as a RuntimeException, because the click listener cannot
                    // throw checked exceptions.
                    final Adapter<T> adapter = (Adapter<T>) view.getAdapter();  
                    selectedAction.execute(new SelectedItem<>(position, adapter.getItem(position)));

                } catch (final Exception e) {

                    LogMessage.logException(e);
                    throw new RuntimeException(e);
                }
            });

            view.setAdapter(new Adapter<>(control, items));

            return view;
        });

        this.selected = selected;
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        ((BaseAdapter) this.view.value().getAdapter()).notifyDataSetChanged();

        // Runs after notifyDataSetChanged so the position is checked against the refreshed data. A
        // selection of -1 leaves getCheckedItemPosition at INVALID_POSITION.
        this.view.value().setItemChecked(this.selected.value(), true);
        
        if (this.view.value().getCheckedItemPosition() != ListView.INVALID_POSITION) {

            // For example, with rows 0 to 7 visible and row 12 checked, 7 < 12, so the list jumps
            // to row 12. A visible checked row does not move the list.
            if (this.view.value().getFirstVisiblePosition() > this.view.value().getCheckedItemPosition() 
                    || this.view.value().getLastVisiblePosition() < this.view.value().getCheckedItemPosition()) {
                
                this.view.value().setSelection(this.view.value().getCheckedItemPosition());
            }
        }
    }

    @Override
    public void clear() throws Exception {
    }
}
