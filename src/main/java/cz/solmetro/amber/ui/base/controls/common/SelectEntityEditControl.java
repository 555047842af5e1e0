/*
 * Spinner that lists the elements of a List and passes the chosen element itself to the handler.
 * update refreshes the adapter and moves the selection to the element equal to the selected value,
 * found by List.indexOf. The spinner's tag keeps the last handled position, so a selection event
 * for the position already recorded is not reported again.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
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

import java.util.List;

public class SelectEntityEditControl<T> implements Control {

    private final Value<T> selected;

    private final Value<Spinner> view;

    /**
     * The same text function feeds both the closed spinner, from core_simple_spinner_item, and the
     * open list, from simple_list_item_1.
     */
    public SelectEntityEditControl(Value<Context> context, Value<List<T>> items, Function<T, String> text, Value<T> selected, Procedure<T> handler) {
        this(
                context,
                new ListItemControl<T>() {
                    @Override
                    public View view(ViewGroup parent) throws Exception {
                        return LayoutInflater.from(parent.getContext()).inflate(R.layout.core_simple_spinner_item, parent, false);
                    }

                    @Override
                    public void update(View view, T item, int position) throws Exception {
                        ((TextView) view.findViewById(android.R.id.text1)).setText(text.apply(item));
                    }
                },
                new ListItemControl<T>() {
                    @Override
                    public View view(ViewGroup parent) throws Exception {
                        return LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    }

                    @Override
                    public void update(View view, T item, int position) throws Exception {
                        ((TextView) view.findViewById(android.R.id.text1)).setText(text.apply(item));
                    }
                },
                items,
                selected,
                handler
        );
    }

    public SelectEntityEditControl(Value<Context> context, ListItemControl<T> viewControl, ListItemControl<T> dropdownControl, Value<List<T>> items, Value<T> selected, Procedure<T> handler) {
        this.selected = selected;
        this.view = new Cached<>(() -> {
            Spinner spinner = (Spinner) LayoutInflater.from(context.value()).inflate(R.layout.select_edit_control, null);
            spinner.setAdapter(new ItemAdapter<>(
                    viewControl,
                    dropdownControl,
                    items
            ));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
                    // The handler runs only when the position differs from the tag, and always
                    // while the tag is still null. Example: tag 0, user picks 2, so the tag
                    // becomes 2 and the handler receives element 2; an event for 2 right after
                    // update finds tag 2 and is skipped.
                    if (!(spinner.getTag() != null && spinner.getTag().equals(position))) {
                        spinner.setTag(position);

                        try {
                            // Exceptions from the handler are logged and rethrown unchecked, since
                            // the listener cannot throw checked exceptions.
                            T tag = ((ItemAdapter<T>) spinner.getAdapter()).getItem(position);
                            handler.execute(tag);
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
        ((ItemAdapter<T>) view.getAdapter()).notifyDataSetChanged();
        T selected = this.selected.value();
        // Matching uses the element's equals through indexOf, so with duplicates the first wins:
        // in [a, b, a] a selected a gives position 0. A value missing from the list makes
        // getPosition throw, so update fails and leaves the selection and tag unchanged.
        view.setSelection(((ItemAdapter<T>) view.getAdapter()).getPosition(selected));
        // The tag is set after setSelection, so a selection event for this same position is not
        // passed to the handler.
        view.setTag(view.getSelectedItemPosition());
    }

    @Override
    public void clear() throws Exception {
    }

    /**
     * Adapts a List to the spinner; the item id is simply the position, and the list is read again
     * on each call.
     */
    private static final class ItemAdapter<T> extends BaseAdapter {

        private final ListItemControl<T> viewControl;
        private final ListItemControl<T> dropdownControl;
        private final UncheckedValue<List<T>> values;

        public ItemAdapter(ListItemControl<T> viewControl, ListItemControl<T> dropdownControl, Value<List<T>> values) {
            this.viewControl = viewControl;
            this.dropdownControl = dropdownControl;
            this.values = new UncheckedValue<>(values);
        }

        @Override
        public int getCount() {
            return values.value().size();
        }

        @Override
        public T getItem(int position) {
            List<T> values = this.values.value();
            return values.get(position);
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
         * Returns the index of the first element equal to value, or throws when indexOf reports
         * -1.
         */
        public int getPosition(T value) throws Exception {
            int i = values.value().indexOf(value);
            if (i == -1) {
                throw new Exception("Item not found");
            }
            return i;
        }
    }
}
