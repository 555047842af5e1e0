/*
 * ORMLite entity for tblCustomerStoreSize. It takes all its fields from CustomerStoreSizeBase and
 * declares INameProvider without adding members of its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.CustomerStoreSizeBase;

@DatabaseTable(tableName = "tblCustomerStoreSize")
public class CustomerStoreSize extends CustomerStoreSizeBase implements INameProvider {

    private static final long serialVersionUID = -7333055597586177609L;

}
