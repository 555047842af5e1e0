package cz.solmetro.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Part of the stand-in for the vendor's sync server (not available): stores uploaded entities,
 * each merged by Id into the table its class names, with a new row version.
 */
public final class Uploads {

    /** An entity as stored: its table and the whole row after the merge. */
    public static final class Stored {
        public final String table;
        public final Map<String, Object> row;

        Stored(String table, Map<String, Object> row) {
            this.table = table;
            this.row = row;
        }
    }

    private final DataStore _store;
    private final UploadConverter _converter;

    public Uploads(DataStore store, UploadConverter converter) {
        _store = store;
        _converter = converter;
    }

    /**
     * Stores every object of the list. Entities without a class go to the table the fallback
     * names; those it returns null for are skipped.
     */
    @SuppressWarnings("unchecked")
    public List<Stored> store(List<Object> entities, Function<Map<String, Object>, String> fallback) {
        List<Stored> stored = new ArrayList<>();
        for (Object item : entities) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> entity = (Map<String, Object>) item;
            String table = UploadConverter.tableOf(entity);
            if (table == null) {
                table = fallback.apply(entity);
            }
            if (table == null) {
                continue;
            }
            Map<String, Object> row = _converter.toRow(table, entity, _store.columns(table));
            _store.upsert(table, row, true);
            Object id = row.get("Id");
            stored.add(new Stored(table, id == null ? row : _store.findById(table, id)));
        }
        return stored;
    }
}
