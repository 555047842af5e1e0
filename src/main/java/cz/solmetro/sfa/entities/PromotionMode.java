/*
 * ORMLite-mapped promotion mode stored in tblPromotionMode, with its fields and JSON import coming
 * from PromotionModeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.PromotionModeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPromotionMode")
public class PromotionMode extends PromotionModeBase implements Serializable {

    private static final long serialVersionUID = -5239748612612802947L;

    /**
     * Only delegates to the base import, so JSON handling stays entirely in PromotionModeBase.
     */
    @Override
    public void updateFromJson(JSONObject jo) throws JSONException, SQLException, SfaException {
        super.updateFromJson(jo);
    }
}
