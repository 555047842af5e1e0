/*
 * Persisted entity mapped to the tblCustomerArea table; it adds only a serial version id to
 * CustomerAreaBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerAreaBase;

@DatabaseTable(tableName = "tblCustomerArea")
public class CustomerArea extends CustomerAreaBase {

    private static final long serialVersionUID = 1370396694803838646L;

}
