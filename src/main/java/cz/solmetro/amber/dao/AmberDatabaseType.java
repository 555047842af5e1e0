/*
 * Extends the Android SQLite database type so that any field persisted through SfaDecimalType uses
 * its shared singleton as the converter, while every other persister falls back to ORMLite's own
 * lookup.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.FieldConverter;

public class AmberDatabaseType extends SqliteAndroidDatabaseType
{
    @Override
    public FieldConverter getFieldConverter(DataPersister dataPersister)
    {
        if (dataPersister instanceof SfaDecimalType) {
            return SfaDecimalType.getSingleton();
        } else {
            return super.getFieldConverter(dataPersister);
        }
    }
}
