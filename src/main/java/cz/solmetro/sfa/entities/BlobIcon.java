/*
 * Code-table entity for tblBlobIcon whose icon is the first active Blob whose parent id equals
 * this row's id, fetched through the Blob DAO.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;

import java.util.List;

@DatabaseTable(tableName = BlobIcon.Fields.TABLE_NAME)
public class BlobIcon extends CodeTableBase {

	private static final long serialVersionUID = 1L;

	private List<Blob> getIcons() {
        BlobFilter filter = new BlobFilter();

        filter.parentId = getId();
        filter.state = EntityState.Active;

        return getDao(Blob.class).getByFilter(filter);
    }

    /**
     * Calls getIcons once to test for emptiness and again to take element 0; null means no active
     * blob is linked.
     */
    public Blob getIcon() { return this.getIcons().size() > 0 ? this.getIcons().get(0) : null; }

    public static class Fields extends CodeTableBase.Fields {

        public static final String TABLE_NAME = "tblBlobIcon";

    }
}
