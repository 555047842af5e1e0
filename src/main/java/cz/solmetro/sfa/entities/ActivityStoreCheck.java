/*
 * ORMLite entity for tblActivityStoreCheck that joins an activity to a store check; all of its
 * columns are in ActivityStoreCheckBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ActivityStoreCheckBase;

@DatabaseTable(tableName = "tblActivityStoreCheck")
public class ActivityStoreCheck extends ActivityStoreCheckBase {

	private static final long serialVersionUID = 2299655984923262878L;

	public ActivityStoreCheck() {
    }

    public ActivityStoreCheck(final ActivitySfa activity, final StoreCheck storeCheck) {
        super(activity, storeCheck);
    }

    /**
     * Returns this subclass's Json wrapper, which adds no fields to ActivityStoreCheckBase.Json.
     */
    @Override
    public Object getJsonData() {
        return new ActivityStoreCheck.Json(this);
    }

    public static class Json extends ActivityStoreCheckBase.Json {

        public Json(final ActivityStoreCheck storeCheck) {
            super(storeCheck);
        }
    }
}
