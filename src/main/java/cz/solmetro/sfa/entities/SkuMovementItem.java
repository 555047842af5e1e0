/*
 * ORMLite entity for one line of a SKU movement in tblSkuMovementItem, holding its movement,
 * owner, SKU and amount. The ORM creates it empty, and code creates it through the four-value
 * constructor.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.entities.base.SkuMovementItemBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuMovementItem")
public class SkuMovementItem extends SkuMovementItemBase implements Serializable {

	private static final long serialVersionUID = -3526381294704049331L;

	/**
	 * The no-argument constructor ORMLite needs to instantiate rows before filling their fields.
	 */
	public SkuMovementItem() {
	}

	/**
	 * Used when an item is created in code rather than loaded; all four values go straight to
	 * SkuMovementItemBase.
	 */
	public SkuMovementItem(SkuMovement skuMovement, SfaEntity owner, Sku sku, SfaDecimal amount) {
		super(skuMovement, owner, sku, amount);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
