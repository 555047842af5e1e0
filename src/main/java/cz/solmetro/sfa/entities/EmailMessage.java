/*
 * ORMLite entity for table tblEmailMessage; every field and behavior comes from EmailMessageBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.EmailMessageBase;

@DatabaseTable(tableName = "tblEmailMessage")
public class EmailMessage extends EmailMessageBase {
    private static final long serialVersionUID = 886607189845972241L;
}
