/*
 * ORMLite entity for table tblEntityTag; every field and behavior comes from EntityTagBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.EntityTagBase;

@DatabaseTable(tableName = "tblEntityTag")
public class EntityTag extends EntityTagBase {
    private static final long serialVersionUID = 6939425301427756624L;
}
