/*
 * ORMLite entity for tblActivityRecurrency that is named via INameProvider; its copy constructor
 * hands the source to ActivityRecurrencyBase, which does the copying.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.ActivityRecurrencyBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblActivityRecurrency")
public class ActivityRecurrency extends ActivityRecurrencyBase implements Serializable, INameProvider {

	private static final long serialVersionUID = -4574340752021210225L;

	public ActivityRecurrency() {
    }

    public ActivityRecurrency(final ActivityRecurrency source) {
        super(source);
    }
}
