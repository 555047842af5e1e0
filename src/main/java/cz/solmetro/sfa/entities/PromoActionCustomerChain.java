/*
 * ORMLite entity mapped to tblPromoActionCustomerChain, whose rows getPromoActionCustomerChains in
 * PromoAction loads by promo action id; its updateFromJson override only delegates to
 * PromoActionCustomerChainBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.PromoActionCustomerChainBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblPromoActionCustomerChain")
public class PromoActionCustomerChain extends PromoActionCustomerChainBase implements Serializable {

    private static final long serialVersionUID = 3661435504560867536L;

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        super.updateFromJson(json);
    }
}
