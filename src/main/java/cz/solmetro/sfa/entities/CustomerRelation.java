/*
 * ORMLite entity mapped to the table tblCustomerRelation. All its columns and behaviour come from
 * CustomerRelationBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerRelationBase;

@DatabaseTable(tableName = "tblCustomerRelation")
public class CustomerRelation extends CustomerRelationBase {


    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 3972955747990229654L;
}
