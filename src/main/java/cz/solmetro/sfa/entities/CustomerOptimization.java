/*
 * ORMLite entity bound to tblCustomerOptimization that also marks itself as an
 * ICustomerOptimization.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerOptimizationBase;

@DatabaseTable(tableName = "tblCustomerOptimization")
public class CustomerOptimization extends CustomerOptimizationBase implements ICustomerOptimization {

	private static final long serialVersionUID = -4849430572572037077L;

}
