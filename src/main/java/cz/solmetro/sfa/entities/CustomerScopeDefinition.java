/*
 * ORMLite entity for tblCustomerScopeDefinition. It extends its base with a discount group id
 * column, which is filled from JSON and resolved to a CustomerDiscountGroup on demand.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CustomerScopeDefinitionBase;
import cz.solmetro.sfa.entities.emco.CustomerDiscountGroup;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerScopeDefinition")
public class CustomerScopeDefinition extends CustomerScopeDefinitionBase {


    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -8824698566476986202L;

    @DatabaseField(columnName = Fields.DISCOUNT_GROUP_ID)
    private UUID discountGroupId;

    public UUID getDiscountGroupId() {
        return this.discountGroupId;
    }

    /**
     * Loads the group through the DAO on every call; the result is not cached.
     */
    public CustomerDiscountGroup getDiscountGroup() {
        return getDao(CustomerDiscountGroup.class).load(this.discountGroupId);
    }

    public static class Fields extends SfaEntity.Fields {
        public static final String DISCOUNT_GROUP_ID = "discount_group_id";
    }

    @Override
    public void updateFromJson(JSONObject jData) throws JSONException, SQLException, SfaException {
        super.updateFromJson(jData);
        // The id is read only when the RS flag is true; otherwise the stored id is kept. A missing
        // or non-boolean RS makes org.json's getBoolean throw JSONException.
        if (jData.getBoolean("RS")) {
            discountGroupId = JsonUtility.GetUUID(jData, "DiscountGroupId", true);
        }
    }
}
