/*
 * ORMLite entity mapped to tblCustomerSku, taking all its columns and behaviour from
 * CustomerSkuBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerSkuBase;

@DatabaseTable(tableName = "tblCustomerSku")
public class CustomerSku extends CustomerSkuBase {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1979550164147370406L;

}
