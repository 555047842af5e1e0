/*
 * Persistent SKU tag entity mapped to table tblSkuEntityTag. Loading from JSON is left entirely to
 * SkuEntityTagBase, and the override only passes the object through to it.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuEntityTagBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuEntityTag")
public class SkuEntityTag extends SkuEntityTagBase implements Serializable {
    private static final long serialVersionUID = 408895187988571494L;

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);
    }
}
