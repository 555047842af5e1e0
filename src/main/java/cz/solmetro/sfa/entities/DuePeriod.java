/*
 * ORMLite entity for table tblDuePeriod; every field and behavior comes from DuePeriodBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.DuePeriodBase;

@DatabaseTable(tableName = "tblDuePeriod")
public class DuePeriod extends DuePeriodBase {
    private static final long serialVersionUID = 5629712545754224005L;
}
