/*
 * Maps one row of tblPromoActionGift: a SKU given away within a promo action, with an optional
 * amount and comment. Rows are filled from server JSON by updateFromJson, which sets the id and
 * hands the other values to updateProperties. The related Sku and PromoAction are stored only as
 * ids. They are loaded through the app's DAOs on first access and then cached until
 * updateProperties replaces the ids. The SKU's name is what this entity shows as its name and
 * sorts by.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = PromoActionGift.Fields.TABLE_NAME)
public class PromoActionGift extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;
	
	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblPromoActionGift";

		public static final String SKU_ID = "sku_id";
		public static final String PROMO_ACTION_ID = "promo_action_id";
		public static final String AMOUNT = "amount";
		public static final String COMMENT = "comment";
		public static final String STATE = "state";
	}
	
	/**
	 * Property descriptors that pair each field with its caption resource and, for entity
	 * references, the formatter used to display them.
	 */
	public static class Properties
	{
		public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<Sku>(R.string.sku, new DefaultNameFormatter());
		public static final EntityObjectProperty<PromoAction> PROMO_ACTION = new EntityObjectProperty<PromoAction>(R.string.promo_action, new DefaultNameFormatter());
		public static final IntegerProperty AMOUNT = new IntegerProperty(R.string.amount);
		public static final StringProperty COMMENT = new StringProperty(R.string.comment, 1000);
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.SKU_ID)
	private UUID _skuId;
	
	/**
	 * Cache for getSku; null means not loaded yet, so a SKU the DAO cannot find is looked up again
	 * on every call.
	 */
	private Sku _sku = null;
	
	public UUID getSkuId()
	{
		return _skuId;
	}
	
	/**
	 * Loads the SKU by _skuId on first use and reuses it afterwards; this relies on
	 * updateProperties clearing the cache whenever the id changes.
	 */
	public Sku getSku()
	{
		if (_sku == null)
			_sku = SfaApp.getInstance().getDao(Sku.class).load(_skuId);
		
		return _sku;
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.PROMO_ACTION_ID)
	private UUID _promoActionId;
	
	private PromoAction _promoAction = null;
	
	public UUID getPromoActionId()
	{
		return _promoActionId;
	}
	
	public PromoAction getPromoAction()
	{
		if (_promoAction == null)
			_promoAction = SfaApp.getInstance().getDao(PromoAction.class).load(_promoActionId);
		
		return _promoAction;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.AMOUNT)
	private Integer _amount;
	
	public Integer getAmount()
	{
		return _amount;
	}
	
	@DatabaseField(canBeNull = true, columnName = Fields.COMMENT)
	private String _comment;
	
	public String getComment()
	{
		return _comment;
	}
	
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	public EntityState getState()
	{
		return _state;
	}
	
	@Override
	public String getName()
	{
		// getSku is called twice, but the second call returns the cached instance; an unresolved
		// SKU yields an empty name rather than null.
		return getSku() == null ? "" : getSku().getName();
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		
		// The flags passed to JsonUtility follow the column definitions: SkuId, PromoActionId and
		// State back non-null columns and pass false, while Amount backs a nullable column and
		// passes true.
		updateProperties(JsonUtility.GetUUID(json, "SkuId", false),
		                 JsonUtility.GetUUID(json, "PromoActionId", false),
		                 JsonUtility.GetInteger(json, "Amount", true),
		                 JsonUtility.GetString(json, "Comment"),
		                 JsonUtility.GetEnum(json, "State", false, EntityState.class));
	}
	
	public void updateProperties(UUID skuId, UUID promoActionId, Integer amount, String comment, EntityState state)
	{
		// The cached SKU is dropped before the id is swapped so that the next getSku reloads it
		// instead of returning the old object; the promo action cache below is reset for the same
		// reason.
		_sku = null;
		_skuId = skuId;
		
		_promoAction = null;
		_promoActionId = promoActionId;
		
		_amount = amount;
		_comment = comment;
		_state = state;
	}
	
	public static void sortBySkuName(List<PromoActionGift> items)
	{
		// Sorts the list in place with the default-locale Collator; gifts without a SKU compare as
		// the empty string.
		Collections.sort(items, new Comparator<PromoActionGift>()
		{
			@Override
			public int compare(PromoActionGift item1, PromoActionGift item2)
			{
				String s1 = item1.getAssignedEntityName();
				String s2 = item2.getAssignedEntityName();
				return Collator.getInstance().compare(s1, s2);
			}
		});
	}
	
	/**
	 * Exposes the SKU through the interface shared with PromoActionSku, whose version can also
	 * return a SKU category.
	 */
	public IPromoActionSkuAssignable getAssignedEntity()
	{
		return getSku();
	}
	
	public String getAssignedEntityName()
	{
		IPromoActionSkuAssignable entity = getAssignedEntity();
		return entity == null ? "" : entity.getName();
	}
}
