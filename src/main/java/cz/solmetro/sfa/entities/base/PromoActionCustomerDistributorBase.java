/*
 * Links a promo action to a customer distributor by id. updateFromJson sets both ids from JSON
 * when "RS" is true; when it is false, it only requests deletion and leaves the ids unchanged.
 * getPromoAction and getCustomerDistributor load the referenced entities through the DAO on each
 * call.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.PromoAction;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoActionCustomerDistributorBase extends SfaEntity implements Serializable {
	private static final long serialVersionUID = -186960247677746923L;
	
	/**
	 * Extends SfaEntity.Fields, so the base column names can be reached here next to this table's
	 * two link columns.
	 */
	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblPromoActionCustomerDistributor";
		
		public static final String PROMO_ACTION_ID = "promo_action_id";
		
		public static final String CUSTOMER_DISTRIBUTOR_ID = "customer_distributor_id";
	}
	
	
	@DatabaseField( columnName =Fields.PROMO_ACTION_ID, canBeNull = false)
	private UUID _promoActionId;
	
	
	
	public UUID getPromoActionId(){
		return _promoActionId;
	}

	public PromoAction getPromoAction() {
		PromoAction result =  getDao(PromoAction.class).load(_promoActionId);
		return result;
	}

	
	@DatabaseField( columnName = Fields.CUSTOMER_DISTRIBUTOR_ID, canBeNull = false)
	private UUID _customerDistributorId;
	
	public UUID getCustomerDistributorId() {
		return _customerDistributorId;
	}

	/**
	 * Left out of flexjson output; getCustomerDistributorId exposes the raw id.
	 */
	@JSON(include = false)
	public CustomerDistributor getCustomerDistributor() {
		return getDao(CustomerDistributor.class).load(_customerDistributorId);
	}
	

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		
		if (json.getBoolean("RS")) {
			// Both ids are read with nullable false. No "Id" is read from the JSON, so the
			// object's existing id is kept.
			updateProperties(JsonUtility.GetUUID(json,"PromoActionId",false), JsonUtility.GetUUID(json,"CustomerDistributorId",false));
		}
		else
		{
			setDeleteRequested(true);
		}
	}

	public void updateProperties(UUID promoActionId,
			UUID customerDistributorId) {
		_promoActionId = promoActionId;
		_customerDistributorId = customerDistributorId;
	}
}
