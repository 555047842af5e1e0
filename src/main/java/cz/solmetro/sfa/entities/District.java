/*
 * ORMLite entity for table tblDistrict; every field and behavior comes from DistrictBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.DistrictBase;

@DatabaseTable(tableName = "tblDistrict")
public class District extends DistrictBase {
    private static final long serialVersionUID = 2351367719290096562L;
}
