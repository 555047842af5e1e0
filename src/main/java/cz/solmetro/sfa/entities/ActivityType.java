/*
 * ORMLite entity for tblActivityType that exposes a name via INameProvider; its columns and logic
 * are inherited from ActivityTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.ActivityTypeBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblActivityType")
public class ActivityType extends ActivityTypeBase implements INameProvider, Serializable {

	private static final long serialVersionUID = 2175849376813731052L;

	public ActivityType() {
    }

}
