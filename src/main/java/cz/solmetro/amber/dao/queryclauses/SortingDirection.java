/*
 * Lists the two sort directions. Each holds the SQL keyword written into ORDER BY and a string
 * resource used for its localized display name.
 */
package cz.solmetro.amber.dao.queryclauses;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.IContextNameProvider;

public enum SortingDirection implements IContextNameProvider {

    /**
     * The true flag marks ascending order; "ASC" is the text emitted into SQL.
     */
    ASC(true, "ASC", R.string.ascending),
    DESC(false, "DESC", R.string.descending);

    private boolean _ascending;
    private String _databaseText;
    private int _resourceId;


    private SortingDirection(boolean ascending, String databaseText, int resourceId) {
        _ascending = ascending;
        _databaseText = databaseText;
        _resourceId = resourceId;
    }


    public boolean isAscending() {
        return _ascending;
    }
    
    
    public String getDatabaseText() {
        return _databaseText;
    }
    
    
    /**
     * Resolves the display name through the given Android context, so the result follows the app's
     * current locale.
     */
    @Override
    public String getName(Context context) {
        return context.getString(_resourceId);
    }

}
