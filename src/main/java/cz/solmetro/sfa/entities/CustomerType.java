/*
 * ORMLite entity mapped to tblCustomerType. All its columns and behaviour come from
 * CustomerTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerTypeBase;

@DatabaseTable(tableName = "tblCustomerType")
public class CustomerType extends CustomerTypeBase {


    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1364305157012284865L;

}
