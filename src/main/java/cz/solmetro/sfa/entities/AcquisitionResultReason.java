/*
 * An ORMLite entity mapped to table tblAcquisitionResultReason; its body is empty, so all its
 * members come from AcquisitionResultReasonBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.AcquisitionResultReasonBase;

@DatabaseTable(tableName = "tblAcquisitionResultReason")
public class AcquisitionResultReason extends AcquisitionResultReasonBase implements INameProvider {
	private static final long serialVersionUID = 2001025454816209260L;
}
