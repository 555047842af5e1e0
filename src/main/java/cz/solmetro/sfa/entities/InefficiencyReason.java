/*
 * Maps inefficiency reasons to table tblInefficiencyReason. The class adds only a serialization
 * id, and its columns come from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.InefficiencyReasonBase;

@DatabaseTable(tableName = "tblInefficiencyReason")
public class InefficiencyReason extends InefficiencyReasonBase {

	private static final long serialVersionUID = -5615784561349963876L;
}
