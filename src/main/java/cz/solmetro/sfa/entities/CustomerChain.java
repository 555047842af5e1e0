/*
 * Persisted entity mapped to the tblCustomerChain table; it adds only a serial version id to
 * CustomerChainBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerChainBase;

@DatabaseTable(tableName = "tblCustomerChain")
public class CustomerChain extends CustomerChainBase {

    private static final long serialVersionUID = 5969583206142466375L;

}
