/*
 * Lets the user pick several named entries read from a cursor through a MultiSpinner. The spinner
 * is built from all rows. Its listener sends the ids of the currently selected items to the
 * procedure. Update copies the externally held set of ids back into the spinner.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultiSelectEditControl implements Control {

    private final Value<Iterable<UUID>> selected;
    private final Value<MultiSpinner> view;

    public MultiSelectEditControl(Value<Context> context, Value<Cursor> cursor,
                                  Value<Iterable<UUID>> selected,
                                  Procedure<Iterable<UUID>> procedure) {
        this.selected = selected;
        this.view = new Cached<>(() -> {
            List<Item> items = new ArrayList<>();
            Cursor c = cursor.value();
            // Rewinds to before the first row, so every row is read regardless of where the cursor
            // was left.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                // Rows need id and name columns, and id must be a UUID string or building the view
                // throws.
                items.add(new Item(UUID.fromString(c.getString(c
                        .getColumnIndex("id"))), c
                        .getString(c.getColumnIndex("name"))));
            }

            MultiSpinner spinner = (MultiSpinner) LayoutInflater.from(context.value()).inflate(R.layout.multi_select_edit_control, null);
            spinner.setItems(items, context.value().getString(
                    R.string.filter_all), (list, all) -> {
                try {
                    // Ids are taken from spinner.getSelected() rather than from the listener's own
                    // list argument, and each item is cast back to Item.
                    procedure.execute(new Mapped<>(provider
                            -> ((Item) provider).getId(), spinner.getSelected()));
                } catch (Exception e) {
                    LogMessage.logException(e);
                    throw new RuntimeException(e);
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
        MultiSpinner spinner = view.value();
        List<Item> list = new ArrayList<>();
        // With no spinner items or a null selection, the spinner gets null.
        if (spinner.getItems() != null && selected.value() != null) {
            // Walks the selected ids in order and adds the first item with each id, so the result
            // follows the selection order. Ids with no item are skipped, and a repeated id adds
            // its item again. For example, ids [b, x, a] with items a and b give [b, a].
            for (UUID id : selected.value()) {
                for (INameProvider provider : spinner.getItems()) {

                    Item item = (Item) provider;

                    if (item.id.equals(id)) {
                        list.add(item);
                        break;
                    }

                }
            }
        }
        // An empty match list is passed as null.
        spinner.setSelected(list.size() <= 0 ? null : list);
    }

    @Override
    public void clear() throws Exception {

    }

    private static final class Item implements INameProvider {

        private final UUID id;
        private final String name;

        private Item(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        public UUID getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

    }

}
