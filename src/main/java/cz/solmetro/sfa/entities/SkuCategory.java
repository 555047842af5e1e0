/*
 * Persistent SKU category entity mapped to table tblSkuCategory. Loading from JSON is left
 * entirely to SkuCategoryBase, and the override here only passes the object through to it
 * unchanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuCategoryBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuCategory")
public class SkuCategory extends SkuCategoryBase implements Serializable, INameProvider {
    private static final long serialVersionUID = -4635371915623877112L;

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);
    }

}
