/*
 * ORMLite-mapped promo action type stored in tblPromoActionType, with its fields and JSON import
 * coming from PromoActionTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.PromoActionTypeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPromoActionType")
public class PromoActionType extends PromoActionTypeBase implements Serializable {

    private static final long serialVersionUID = 7796169443417915411L;

    /**
     * Only delegates to the base import, so JSON handling stays entirely in PromoActionTypeBase.
     */
    @Override
    public void updateFromJson(JSONObject jo) throws JSONException, SQLException, SfaException {
        super.updateFromJson(jo);
    }
}
