/*
 * Supplies ORMLite with an Android connection source that reports AmberDatabaseType as its
 * database type instead of the default, so DAOs built on it get the custom decimal field
 * converter.
 */
package cz.solmetro.amber.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.db.DatabaseType;

public class AmberConnectionSource extends AndroidConnectionSource
{
    /**
     * Created once per connection source and returned by every getDatabaseType call.
     */
    private final DatabaseType amberDatabaseType = new AmberDatabaseType();

    public AmberConnectionSource(SQLiteDatabase sqLiteDatabase)
    {
        super(sqLiteDatabase);
    }

    public AmberConnectionSource(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    public DatabaseType getDatabaseType() {
        return amberDatabaseType;
    }



}
