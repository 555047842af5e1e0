/*
 * Persisted entity mapped to the tblCustomerAccessibility table; it adds only a serial version id
 * to CustomerAccessibilityBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerAccessibilityBase;

@DatabaseTable(tableName = "tblCustomerAccessibility")
public class CustomerAccessibility extends CustomerAccessibilityBase {

    private static final long serialVersionUID = -8194415991336624774L;

}
