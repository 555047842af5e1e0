/*
 * Shows the rows of a database cursor in a single-choice ListView and reports clicked rows to a
 * callback. The ListView and its CursorAdapter are built lazily on the first view() or update()
 * call, and then reused. Each row is drawn by the given ListItemControl. update() makes the
 * adapter re-read the cursor, checks the row given by the selected value, and scrolls to that row
 * when it is off screen. init() and clear() do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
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

public final class DataListControl implements Control {

    /**
     * Holds a clicked row's position and the adapter's cursor. That cursor is the shared one,
     * moved to the row, so it points at the row only until something moves it again.
     */
    public static final class SelectedItem {

        private final int position;
        private final Cursor cursor;

        public SelectedItem(final int position, final Cursor cursor) {

            this.position = position;
            this.cursor = cursor;
        }

        public int position() {

            return this.position;
        }

        public Cursor cursor() {

            return this.cursor;
        }
    }

    /**
     * Exposes each cursor row as one list item. The cursor is read from its Value on every call,
     * so a replaced cursor shows up after notifyDataSetChanged. UncheckedValue is used because the
     * BaseAdapter methods cannot throw checked exceptions.
     */
    private static final class CursorAdapter extends BaseAdapter {

        private final ListItemControl<Cursor> control;
        private final UncheckedValue<Cursor> cursor;

        public CursorAdapter(final ListItemControl<Cursor> control, final Value<Cursor> cursor) {

            this.control = control;
            this.cursor = new UncheckedValue<>(cursor);
        }

        @Override
        public int getCount() {

            return this.cursor.value().getCount();
        }

        /**
         * Returns the same cursor object for every position, only moved, so callers must read it
         * before asking for another item.
         */
        @Override
        public Cursor getItem(final int position) {

            final Cursor cursor = this.cursor.value();
            cursor.moveToPosition(position);

            return cursor;
        }

        /**
         * Ids are plain positions, so they do not stay with a row when rows are inserted or
         * removed.
         */
        @Override
        public long getItemId(final int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            try {

                // A recycled row view is reused; the item control builds a new one only when the
                // list has none to offer.
                if (view == null) {
                    view = this.control.view(parent);
                }

                this.control.update(view, this.getItem(position), position);

                return view;

            } catch (final Exception e) {

                // Any failure while building or filling the row is logged, and the row shows the
                // unknown_error text instead, so one bad row does not break the list layout.
                LogMessage.logException(e);

                final TextView label = new TextView(parent.getContext());
                label.setText(R.string.unknown_error);

                return label;
            }
        }
    }

    private final Value<ListView> view;
    private final Value<Integer> selected;

    public DataListControl(final Value<Context> context, final Value<Cursor> cursor, final ListItemControl<Cursor> itemControl) {
        
        // The default selection of -1 leaves no row checked, and the default action ignores
        // clicks.
        this(context, cursor, () -> -1, (item) -> {}, itemControl);    
    }
    
    public DataListControl(final Value<Context> context, final Value<Cursor> cursor,
            final Value<Integer> selected,
            final Procedure<SelectedItem> selectedAction, final ListItemControl<Cursor> control) {

        // Cached runs this builder once, so the listener and the adapter are attached a single
        // time.
        this.view = new Cached<>(() -> {

            final ListView view = new ListView(context.value());

            view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            view.setDrawSelectorOnTop(true);
            view.setOnItemClickListener((parent, child, position, id) -> {

                try {

                    // The cast holds because the adapter set below is a CursorAdapter. Errors from
                    // the action are logged and rethrown unchecked, because the listener cannot
                    // throw checked exceptions.
                    final CursorAdapter adapter = (CursorAdapter) view.getAdapter();  
                    selectedAction.execute(new SelectedItem(position, adapter.getItem(position)));

                } catch (final Exception e) {

                    LogMessage.logException(e);
                    throw new RuntimeException(e);
                }
            });

            view.setAdapter(new CursorAdapter(control, cursor));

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

        // Setting -1 here makes getCheckedItemPosition return INVALID_POSITION (-1), so nothing is
        // scrolled.
        this.view.value().setItemChecked(this.selected.value(), true);
        
        if (this.view.value().getCheckedItemPosition() != ListView.INVALID_POSITION) {

            // This scrolls only when the checked row is outside the visible range. For example, if
            // rows 10 to 20 are visible and row 3 is checked, 10 > 3, so setSelection(3) brings it
            // into view. If row 15 is checked, the list stays as it is.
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
