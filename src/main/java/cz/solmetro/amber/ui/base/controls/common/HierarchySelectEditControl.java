/*
 * Lets the user pick one entry of a hierarchy read from a cursor, through a TreeViewSpinner. The
 * spinner is built from all cursor rows. Its selection listener forwards the chosen id to the
 * procedure. Update goes the other way and pushes the externally held selected id back into the
 * spinner.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HierarchySelectEditControl implements Control {

    private final Value<UUID> selected;
    private final Value<TreeViewSpinner> view;

    public HierarchySelectEditControl(Value<Context> context, Value<Cursor> cursor,
                                      Value<UUID> selected,
                                      final Procedure<UUID> procedure) {
        this.selected = selected;
        this.view = new Cached<>(() -> {

            List<Item> items = new ArrayList<>();
            Cursor c = cursor.value();
            // Rewinds to before the first row, so every row is read even if the cursor was already
            // iterated elsewhere.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                // Each row must provide the id, name, hierarchy_index, hierarchy_path and
                // hierarchy_name columns. An id that is not a UUID string makes UUID.fromString
                // throw, and the view cannot be built.
                items.add(new Item(
                        UUID.fromString(c.getString(c
                                .getColumnIndex("id"))),
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("hierarchy_index")),
                        c.getString(c
                                .getColumnIndex("hierarchy_path")),
                        c.getString(c
                                .getColumnIndex("hierarchy_name"))));
            }

            TreeViewSpinner spinner = new TreeViewSpinner(
                    context.value());
            spinner.setItemsAtOnce(items);
            spinner.setListener((list, all) -> {

                try {

                    // Only the first selected id is used. A null or empty list and the all-zero
                    // UUID both reach the procedure as null.
                    UUID item = list != null && list.size() != 0 ? list
                            .iterator().next() : null;
                    procedure
                            .execute(item == null || item.equals(new UUID(0, 0)) ? null
                                    : item);

                } catch (Exception e) {
                    LogMessage.logException(e);
                    // The failure is logged first and then rethrown unchecked, because the
                    // listener cannot declare checked exceptions.
                    throw new RuntimeException(e);
                }

            });
            spinner.setDefaultText(context.value().getString(
                    R.string.filter_all));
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
        // Selects the spinner item whose id equals the selected value, stopping at the first
        // match. If nothing matches, including when selected is null, the spinner receives null
        // rather than an empty list.
        TreeViewSpinner spinner = view.value();
        List<Item> list = new ArrayList<>();
        if (spinner.getItems() != null) {
            for (IHierarchyEntity provider : spinner.getItems()) {

                Item item = (Item) provider;

                if (item.id.equals(selected.value())) {
                    list.add(item);
                    break;
                }
            }
        }
        spinner.setSelected(list.size() <= 0 ? null : list);
    }

    @Override
    public void clear() throws Exception {

    }

    /**
     * Immutable snapshot of one cursor row fed to the spinner. The spinner hands it back as
     * IHierarchyEntity, which update casts back to Item.
     */
    private static final class Item implements IHierarchyEntity<Item> {

        private final UUID id;
        private final String name;
        private final int hierarchyIndex;
        private final String hierarchyPath;
        private final String hierarchyName;

        private Item(UUID id, String name, int hierarchyIndex, String hierarchyPath, String hierarchyName) {
            this.id = id;
            this.name = name;
            this.hierarchyIndex = hierarchyIndex;
            this.hierarchyPath = hierarchyPath;
            this.hierarchyName = hierarchyName;
        }

        @Override
        public UUID getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getHierarchyIndex() {
            return hierarchyIndex;
        }

        @Override
        public int getHierarchyLevel() {
            // The level is derived from the stored path on every call rather than read from a
            // column.
            return HierarchyUtils.getLevelFromHierarchyPath(this.hierarchyPath);
        }

        @Override
        public String getHierarchyPath() {
            return hierarchyPath;
        }

        @Override
        public String getHierarchyName() {
            return hierarchyName;
        }

        @Override
        public List<Item> getHierarchyChildren() {
            return null;
        }

    }

}
