/*
 * Pairs a JSON field with a local database column and a value class, and turns a JSON object into
 * an equality filter on that column; the constructor rejects a null for any of the three.
 */
package cz.solmetro.amber.sync;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncColumn {

    private final String      _jsonField;
    private final String      _androidColumn;
    private final Class<?>    _xClass;

    public SyncColumn(String jsonField, String androidColumn, Class<?> xClass) {

        super();

        if (jsonField == null) throw new IllegalArgumentException();
        if (androidColumn == null) throw new IllegalArgumentException();
        if (xClass == null) throw new IllegalArgumentException();

        this._jsonField = jsonField;
        this._androidColumn = androidColumn;
        this._xClass = xClass;
    }

    public FilterClause getClause(JSONObject json) throws JSONException {

        // The value that JsonUtility returns for this field, read as _xClass, becomes the compared
        // value of the equality filter on _androidColumn.
        Object value = JsonUtility.get(this._xClass, json, this._jsonField, true, null);
        return new EqualFilter(this._androidColumn, value);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).add("jsonField", this._jsonField).add("androidColumn", this._androidColumn).add("xClass", this._xClass).toString();
    }
}
