/*
 * ORMLite-mapped promo action status entity stored in tblPromoActionStatus, with all fields coming
 * from its base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PromoActionStatusBase;

@DatabaseTable(tableName = "tblPromoActionStatus")
public class PromoActionStatus extends PromoActionStatusBase {

    private static final long serialVersionUID = -4197808653776660920L;

}
