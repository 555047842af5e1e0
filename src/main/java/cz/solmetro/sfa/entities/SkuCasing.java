/*
 * ORMLite entity for table tblSkuCasing; all of its columns and behaviour come from SkuCasingBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SkuCasingBase;

@DatabaseTable(tableName = "tblSkuCasing")
public class SkuCasing extends SkuCasingBase {
    private static final long serialVersionUID = 1L;
}
