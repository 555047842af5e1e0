/*
 * List control that runs an SQL query into a cursor kept in a bag and renders each row through a
 * ListItemControl. The cursor is stored under the content uuid plus "DataId". init, view and clear
 * first put an empty MatrixCursor there if nothing is stored yet. init runs the query, closes the
 * previous cursor and stores the new one. The ListView is built once, and its adapter fetches the
 * cursor from the bag on every call, so it sees the replacement. update refreshes the adapter and
 * checks the selected position. Clicks pass the position and a cursor moved to that row to the
 * callback.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.BagItemId;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;

public final class DataListControl implements Control {

    /**
     * Ensures the bag holds a cursor; run at the start of init, view and clear.
     */
    private final Procedure<Void> initialization;


    /**
     * Cursor shared through the bag; init closes and replaces it, and clear closes it.
     */
    private final BagItem<Cursor> data;

    private final Text sql;

    private final Value<ListView> view;

    private final Value<Integer> selected;

    /**
     * Convenience form with no selected row (-1) and a click handler that does nothing.
     */
    public DataListControl(
            Value<Context> context,
            Value<Bag> bag,
            Text uuid,
            Value<Integer> id,
            Text sql,
            ListItemControl<Cursor> itemControl) {
        this(
                context,
                bag,
                uuid,
                id,
                sql,
                () -> -1,
                (ignored) -> {},
                itemControl);
    }

    public DataListControl(
            Value<Context> context,
            Value<Bag> bag,
            Text contentUuid,
            Value<Integer> contentId,
            Text sql,
            Value<Integer> selected,
            Procedure<SelectedItem> onItemClicked,
            ListItemControl<Cursor> itemControl) {
        this.data = new BagItem<>(
                bag,
                new BagItemId(contentUuid, "DataId"),
                Cursor.class,
                () -> null);

        this.initialization = (ignored) -> {
            // Keeps any cursor already in the bag and only adds an empty one when none exists.
            this.data.putIfNotExists(() -> new MatrixCursor(new String[]{}));
        };

        // Cached, so the ListView, its listener and its adapter are created once per control.
        this.view = new Cached<>(() -> {
            ListView listView = new ListView(context.value());

            listView.setId(contentId.value());
            // Single choice mode lets setItemChecked in update mark exactly one row.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setDrawSelectorOnTop(true);
            listView.setOnItemClickListener((adapterView, view, position, id) -> {
                try {
                    // getItem moves the shared cursor to the clicked position, so the callback
                    // reads that row until the cursor is moved again.
                    onItemClicked.execute(new SelectedItem(position, (Cursor)listView.getAdapter().getItem(position)));

                } catch (Exception e) {
                    LogMessage.logException(e);

                    // After logging, the failure is rethrown unchecked because the listener cannot
                    // throw checked exceptions.
                    throw new RuntimeException(e);
                }
            });

            listView.setAdapter(
                    new CursorAdapter(
                            itemControl,
                            this.data::value
                    )
            );

            return listView;
        });

        this.sql = sql;
        this.selected = selected;
    }

    @Override
    public void init() throws Exception {
        this.initialization.execute(null);

        // The new query runs before the old cursor is closed; if it throws, the stored cursor
        // stays in place.
        Cursor cursor = DbAdapter.getInstance().getDb().getCursor(
                this.sql.asString(),
                StatementBuilder.StatementType.SELECT
        );

        this.data.value().close();
        this.data.put(cursor);
    }

    @Override
    public View view() throws Exception {
        this.initialization.execute(null);

        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        ((BaseAdapter)this.view.value().getAdapter()).notifyDataSetChanged();

        this.view.value().setItemChecked(this.selected.value(), true);
    }

    @Override
    public void clear() throws Exception {
        this.initialization.execute(null);

        // Closes the cursor currently in the bag; init must run again before the rows are
        // readable.
        this.data.value().close();
    }

    /**
     * Adapter over the bag's cursor, which it fetches again on every call.
     */
    private static final class CursorAdapter extends BaseAdapter {

        private final ListItemControl<Cursor> control;

        private final UncheckedValue<Cursor> cursor;

        public CursorAdapter(ListItemControl<Cursor> control, Value<Cursor> cursor) {
            this.control = control;
            this.cursor = new UncheckedValue<>(cursor);
        }

        @Override
        public int getCount() {
            return this.cursor.value().getCount();
        }

        @Override
        public Cursor getItem(int i) {
            // Every position returns the same cursor object, moved to that position.
            Cursor value = this.cursor.value();

            value.moveToPosition(i);

            return value;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try {
                // A recycled view is reused, and a new one is built only when none is passed in.
                if (view == null) {
                    view = this.control.view(viewGroup);
                }

                this.control.update(
                        view,
                        this.getItem(position),
                        position
                );
                return view;

            } catch (Exception e) {
                // A failing row is logged and replaced by an error text view, so one bad row does
                // not stop the list from drawing.
                LogMessage.logException(e);

                TextView errorView = new TextView(viewGroup.getContext());
                errorView.setText(R.string.unknown_error);

                return errorView;
            }
        }
    }

    /**
     * Position and cursor of a clicked row; the cursor is the adapter's shared one, positioned at
     * that row.
     */
    public static final class SelectedItem {

        private final int position;

        private final Cursor cursor;

        public SelectedItem(int position, Cursor cursor) {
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
}
