/*
 * ORMLite entity mapped to tblCustomerSegment. All its columns and logic come from
 * CustomerSegmentBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerSegmentBase;

@DatabaseTable(tableName = "tblCustomerSegment")
public class CustomerSegment extends CustomerSegmentBase {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -1870462930383020198L;
}
