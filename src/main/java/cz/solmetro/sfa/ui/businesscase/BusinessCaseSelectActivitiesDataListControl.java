/*
 * Shows a cursor as a multiple-choice ListView and reports item clicks. The ListView, its adapter
 * and its click listener are created inside a supplier handed to Cached. The adapter fetches the
 * cursor through a Value on every call, so a reloaded cursor is picked up once update() notifies
 * it. A click passes the row position and the cursor, moved to that row, to the given procedure.
 * Drawing of each row is left to a ListItemControl.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public final class BusinessCaseSelectActivitiesDataListControl implements Control {

    /**
     * Click payload. Its cursor is the adapter's single shared cursor positioned at the clicked
     * row, so it must be read before anything moves the cursor again.
     */
    public static final class SelectedItem {

        private final int position;
        private final Cursor cursor;

        public SelectedItem(int position, Cursor cursor) {
            this.position = position;
            this.cursor = cursor;
        }

        public int position() {
            return position;
        }

        public Cursor cursor() {
            return cursor;
        }

    }

    private static final class CursorAdapter extends BaseAdapter {

        private final ListItemControl<Cursor> control;
        /**
         * The cursor is looked up on every adapter call rather than kept, so a cursor replaced by
         * a later load is used.
         */
        private final UncheckedValue<Cursor> cursorValue;

        public CursorAdapter(ListItemControl<Cursor> control, Value<Cursor> cursor) {
            this.control = control;
            this.cursorValue = new UncheckedValue<>(cursor);
        }

        @Override
        public int getCount() {
            return this.cursorValue.value().getCount();
        }

        /**
         * Moves the shared cursor and returns that same object. After getItem(3) the cursor sits
         * on row 3 until the next move.
         */
        @Override
        public Cursor getItem(int position) {
            Cursor cursor = this.cursorValue.value();
            cursor.moveToPosition(position);
            return cursor;
        }

        /**
         * The row position doubles as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused when one is given; otherwise the item control creates a
         * view. The control then fills the view from the cursor at this position. On any exception
         * the error is logged and a plain TextView with the unknown_error text is returned in
         * place of the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = this.control.view(parent);
                }
                this.control.update(convertView, getItem(position), position);
                return convertView;
            } catch (Exception exception) {
                LogMessage.logException(exception);
                TextView errorView = new TextView(parent.getContext());
                errorView.setText(R.string.unknown_error);
                return errorView;
            }
        }

    }

    private final Value<ListView> view;

    public BusinessCaseSelectActivitiesDataListControl(Value<Context> context, Value<Cursor> data, Procedure<SelectedItem> procedure, ListItemControl<Cursor> itemControl) {
        // Nothing is built in the constructor itself. The ListView is created in this supplier, in
        // multiple-choice mode with the selector drawn on top.
        this.view = new Cached<>(() -> {
            ListView view = new ListView(context.value());
            view.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            view.setDrawSelectorOnTop(true);
            view.setOnItemClickListener((parent, itemView, position, id) -> {
                try {
                    // Fetching the item through the adapter positions the cursor on the clicked
                    // row before the procedure runs. Failures are logged and rethrown unchecked,
                    // because the listener cannot throw checked exceptions.
                    procedure.execute(new SelectedItem(position, (Cursor) view.getAdapter().getItem(position)));
                }
                catch (Exception exception) {
                    LogMessage.logException(exception);
                    throw new RuntimeException(exception);
                }
            });
            // The adapter is given the data supplier rather than a cursor, so it always reads
            // whatever cursor the supplier currently returns.
            view.setAdapter(new CursorAdapter(itemControl, data));
            return view;
        });
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    /**
     * notifyDataSetChanged makes the ListView call getCount() and getView() again. Those calls
     * re-read the cursor and redraw the rows.
     */
    @Override
    public void update() throws Exception {
        ((BaseAdapter) this.view.value().getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void clear() throws Exception {
    }

}
