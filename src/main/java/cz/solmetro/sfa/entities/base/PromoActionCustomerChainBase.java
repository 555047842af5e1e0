/*
 * Links a promo action to a customer chain by their ids. As an UploadableEntity it takes part in
 * upload, and finishUpload clears its changed state. flexjson annotations keep the raw id getters
 * and leave out the loaders, so serialized output carries ids rather than loaded objects.
 * updateFromJson either sets both ids or, when "RS" is false, only requests deletion.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionCustomerChain;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoActionCustomerChainBase extends UploadableEntity
		implements Serializable {
	private static final long serialVersionUID = -186960247677746923L;

	public static final String TABLE_NAME = "tblPromoActionCustomerChain";

	public static final String FIELD_NAME_PROMO_ACTION_UUID = "promo_action_uuid";
	public static final String FIELD_NAME_CUSTOMER_CHAIN_UUID = "customer_chain_uuid";

	/**
	 * Each comparison loads both customer chains through the DAO and then compares their names
	 * with String.compareTo. Sorting therefore costs two loads per comparison, and the ordering is
	 * case-sensitive.
	 */
	public static Comparator<PromoActionCustomerChain> nameComparator = new Comparator<PromoActionCustomerChain>() {
		public int compare(PromoActionCustomerChain promoActionCustomerChain1,
				PromoActionCustomerChain promoActionCustomerChain2) {

			return promoActionCustomerChain1.getCustomerChain().getName()
					.compareTo(
							promoActionCustomerChain2.getCustomerChain()
									.getName());
		}
	};

	@DatabaseField( columnName = FIELD_NAME_PROMO_ACTION_UUID, canBeNull = false)
	private UUID _promoActionUuid;

	/**
	 * Left out of flexjson output; getPromoActionUid supplies the id instead.
	 */
	@JSON(include = false)
	public PromoAction getPromoAction() {
		return getDao(PromoAction.class).load(_promoActionUuid);
	}
	
	@JSON(include = true)
	public UUID getPromoActionUid(){
		return _promoActionUuid;
	}

	@DatabaseField( columnName = FIELD_NAME_CUSTOMER_CHAIN_UUID, canBeNull = false)
	private UUID _customerChainUuid;

	@JSON(include = false)
	public CustomerChain getCustomerChain() {
		return getDao(CustomerChain.class).load(
				_customerChainUuid);
	}
	
	
	@JSON(include = true)
	public UUID getCustomerChainUid(){
		return _customerChainUuid;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {

		if (json.getBoolean("RS")) {
			// The JSON keys are "ActionId" and "CustomerChainId". No "Id" is read here, so the
			// object's existing id is kept.
			updateProperties(UUID.fromString(json.getString("ActionId")), UUID
					.fromString(json.getString("CustomerChainId")));
		} else {
			setDeleteRequested(true);
		}
	}

	public void updateProperties(UUID promoActionUuid, UUID customerChainUuid) {
		_promoActionUuid = promoActionUuid;
		_customerChainUuid = customerChainUuid;
	}

	@Override
	public void finishUpload() {
		// Called once an upload has finished; marks the link not changed so it is not sent again.
		setNotChanged();
	}
}
