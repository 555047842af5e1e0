/*
 * Persisted entity mapped to the tblContactType table; it adds only a serial version id to
 * ContactTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.ContactTypeBase;

@DatabaseTable(tableName = "tblContactType")
public class ContactType extends ContactTypeBase {

    private static final long serialVersionUID = 2881938240022857365L;

}
