/*
 * Spinner that lists the rows of a database Cursor and reports the chosen row's "id" column to the
 * handler as a UUID, or null when that column is null. update refreshes the adapter from the
 * cursor and moves the selection to the row whose id matches the selected value. The spinner's tag
 * keeps the last handled position, so a selection event for the position already recorded is not
 * reported again.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.value.UncheckedValue;

import java.util.UUID;

public class SelectEditControl implements Control {

    private final Value<UUID> selected;

    private final Value<Spinner> view;

    /**
     * Row text defaults to the cursor's "name" column.
     */
    public SelectEditControl(Value<Context> context, Value<Cursor> items, Value<UUID> selected, Procedure<UUID> handler) {
        this(
                context,
                items,
                c -> c.getString(c.getColumnIndex("name")),
                selected,
                handler
        );
    }

    /**
     * The closed spinner uses core_simple_spinner_item and the open list uses the platform
     * simple_list_item_1; both put text(cursor) into text1.
     */
    public SelectEditControl(Value<Context> context, Value<Cursor> items, Function<Cursor, String> text, Value<UUID> selected, Procedure<UUID> handler) {
        this(
                context,
                new ListItemControl<Cursor>() {
                    @Override
                    public View view(ViewGroup parent) throws Exception {
                        return LayoutInflater.from(parent.getContext()).inflate(R.layout.core_simple_spinner_item, parent, false);
                    }

                    @Override
                    public void update(View view, Cursor item, int position) throws Exception {
                        ((TextView) view.findViewById(android.R.id.text1)).setText(text.apply(item));
                    }
                },
                new ListItemControl<Cursor>() {
                    @Override
                    public View view(ViewGroup parent) throws Exception {
                        return LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    }

                    @Override
                    public void update(View view, Cursor item, int position) throws Exception {
                        ((TextView) view.findViewById(android.R.id.text1)).setText(text.apply(item));
                    }
                },
                items,
                selected,
                handler
        );
    }

    public SelectEditControl(Value<Context> context, ListItemControl<Cursor> viewControl, ListItemControl<Cursor> dropdownControl, Value<Cursor> items, Value<UUID> selected, Procedure<UUID> handler) {
        this.selected = selected;
        this.view = new Cached<>(() -> {
            Spinner spinner = (Spinner) LayoutInflater.from(context.value()).inflate(R.layout.select_edit_control, null);
            spinner.setAdapter(new CursorAdapter(
                    viewControl,
                    dropdownControl,
                    items
            ));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
                    // The handler runs only when the position differs from the tag. While the tag
                    // is still null, as before the first update, any event is reported. Example:
                    // tag 2, user picks 3, so the tag becomes 3 and the handler runs; update then
                    // selects 3 and sets the tag to 3, so an event for 3 is skipped.
                    if (!(spinner.getTag() != null && spinner.getTag().equals(position))) {
                        spinner.setTag(position);

                        try {
                            Cursor item = ((CursorAdapter) spinner.getAdapter()).getItem(position);
                            // getItem moves the shared cursor to the position, so the id is read
                            // from that row. UUID.fromString throws on text that is not a UUID;
                            // that is logged and rethrown unchecked, since the listener cannot
                            // throw checked exceptions.
                            handler.execute(item.isNull(item.getColumnIndex("id")) ? null : UUID.fromString(item.getString(item.getColumnIndex("id"))));
                        } catch (Exception e) {
                            LogMessage.logException(e);
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return spinner;
        });
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        Spinner view = this.view.value();
        ((CursorAdapter) view.getAdapter()).notifyDataSetChanged();
        UUID selected = this.selected.value();
        // getPosition throws when no row matches, so update fails and leaves the selection and tag
        // as they were.
        view.setSelection(((CursorAdapter) view.getAdapter()).getPosition(selected == null ? null : selected.toString()));
        // The tag is set after setSelection, so a selection event for this same position is not
        // passed to the handler.
        view.setTag(view.getSelectedItemPosition());
    }

    @Override
    public void clear() throws Exception {
    }

    /**
     * Adapts a Cursor to the spinner; the item id is simply the position.
     */
    private static final class CursorAdapter extends BaseAdapter {

        private final ListItemControl<Cursor> viewControl;
        private final ListItemControl<Cursor> dropdownControl;
        private final UncheckedValue<Cursor> cursor;

        public CursorAdapter(ListItemControl<Cursor> viewControl, ListItemControl<Cursor> dropdownControl, Value<Cursor> cursor) {
            this.viewControl = viewControl;
            this.dropdownControl = dropdownControl;
            this.cursor = new UncheckedValue<>(cursor);
        }

        @Override
        public int getCount() {
            return cursor.value().getCount();
        }

        @Override
        public Cursor getItem(int position) {
            // The same Cursor object is returned for every position, only moved, so a returned
            // item is valid only until the cursor is moved again.
            Cursor cursor = this.cursor.value();
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A recycled row view is reused when given; any failure yields a TextView with the
                // unknown_error text instead of an exception.
                if (convertView == null) {
                    convertView = viewControl.view(parent);
                }
                viewControl.update(convertView, getItem(position), position);
                return convertView;
            } catch (Exception e) {
                LogMessage.logException(e);
                TextView v = new TextView(parent.getContext());
                v.setText(R.string.unknown_error);
                return v;
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = dropdownControl.view(parent);
                }
                dropdownControl.update(convertView, getItem(position), position);
                return convertView;
            } catch (Exception e) {
                LogMessage.logException(e);
                TextView v = new TextView(parent.getContext());
                v.setText(R.string.unknown_error);
                return v;
            }
        }

        /**
         * Scans all rows from before the first one and returns the first match. A null id matches
         * the first row whose id is null; otherwise the stored text must equal the string exactly,
         * so a row holding an upper-case UUID does not match UUID.toString, which is lower case.
         * The cursor is left on the matched or last row.
         */
        public int getPosition(String id) throws Exception {
            Cursor cursor = this.cursor.value();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if ((id == null && cursor.isNull(cursor.getColumnIndex("id"))) || (id != null && !cursor.isNull(cursor.getColumnIndex("id")) && cursor.getString(cursor.getColumnIndex("id")).equals(id))) {
                    return cursor.getPosition();
                }
            }
            throw new Exception("Item not found");
        }
    }
}
