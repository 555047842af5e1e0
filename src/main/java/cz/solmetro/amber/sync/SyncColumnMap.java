/*
 * Ordered collection of SyncColumn mappings, with factories for the common key shapes: one, two or
 * three UUID columns, a single Long column, and a shared map for the Id field.
 */
package cz.solmetro.amber.sync;

import cz.solmetro.amber.collections.CollectionBase;

import java.util.UUID;

public class SyncColumnMap extends CollectionBase<SyncColumn> {

    private static final long serialVersionUID = -123232519826186285L;

    public SyncColumnMap() {
        super();
    }

    public void add(String jsonField, String androidColumn, Class<?> xClass) {
        this.add(new SyncColumn(jsonField, androidColumn, xClass));
    }

    private static SyncColumnMap mapForIdColumn;

    /**
     * Synchronized lazy creation, so concurrent first callers get the same instance; the map is
     * shared, and anything added to it affects every later caller.
     */
    public synchronized static SyncColumnMap getMapForId() {

        if (SyncColumnMap.mapForIdColumn == null) {
            SyncColumnMap.mapForIdColumn = new SyncColumnMap();
            SyncColumnMap.mapForIdColumn.add("Id", "id", UUID.class);
        }

        return SyncColumnMap.mapForIdColumn;
    }

    /**
     * Each call builds a fresh map; for example, getMap("OrderId", "order_id") yields one mapping
     * read as UUID.
     */
    public static SyncColumnMap getMap(String jsonField, String androidColumn) {

        SyncColumnMap map = new SyncColumnMap();
        map.add(jsonField, androidColumn, UUID.class);
        return map;
    }

    /**
     * Same as the single-column getMap, except that the value is read as Long instead of UUID.
     */
    public static SyncColumnMap getMapL(String jsonField, String androidColumn) {

        SyncColumnMap map = new SyncColumnMap();
        map.add(jsonField, androidColumn, Long.class);
        return map;
    }

    /**
     * Mappings keep the argument order, first pair first.
     */
    public static SyncColumnMap getMap(String jsonField1, String androidColumn1, String jsonField2, String androidColumn2) {

        SyncColumnMap map = new SyncColumnMap();
        map.add(jsonField1, androidColumn1, UUID.class);
        map.add(jsonField2, androidColumn2, UUID.class);
        return map;
    }

    public static SyncColumnMap getMap(String jsonField1, String androidColumn1, String jsonField2, String androidColumn2, String jsonField3, String androidColumn3) {

        SyncColumnMap map = new SyncColumnMap();
        map.add(jsonField1, androidColumn1, UUID.class);
        map.add(jsonField2, androidColumn2, UUID.class);
        map.add(jsonField3, androidColumn3, UUID.class);
        return map;
    }
}
