/*
 * Abstract entity linking a SKU to another SKU that substitutes for it, stored in
 * tblSkuSubstitution together with an integer position and a state. The id getters return the
 * stored UUIDs. The two Sku getters load the full entities through the Sku DAO on every call.
 * Fields names the table columns and Properties gives display descriptors with resource labels and
 * formatters. There are no setters; values come only from server JSON or updateProperties.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuSubstitutionBase  extends SfaEntity {
	
	private static final long serialVersionUID = -7204334477199545708L;
	
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblSkuSubstitution";
		
		/* ForSkuId */
		public static final String FOR_SKU_ID = "for_sku_id";
		
		/* SubstitutedBySkuId */
		public static final String SUBSTITUTED_BY_SKU_ID = "substituted_by_sku_id";
		
		/* Position */
		public static final String POSITION = "position";
		
		/* State */
		public static final String STATE = "state";
		
	}
	
	/**
	 * Display descriptors pairing each column with its label resource; both SKU references use
	 * DefaultNameFormatter, while the state uses the context-aware formatter.
	 */
	public static class Properties {
		public static final EntityObjectProperty<Sku> FOR_SKU = new EntityObjectProperty<Sku>(R.string.for_sku, new DefaultNameFormatter());
		
		public static final EntityObjectProperty<Sku> SUBSTITUTED_BY_SKU = new EntityObjectProperty<Sku>(R.string.substituted_by_sku, new DefaultNameFormatter());
		
		public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);
		
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
		
	}

	@DatabaseField(canBeNull = false, columnName = Fields.FOR_SKU_ID)
	private UUID _forSkuId;
	
	public UUID getForSkuId() { return _forSkuId;}
	
	/**
	 * Runs a DAO load on each call with no caching, so a caller looping over many substitutions
	 * makes one lookup per call.
	 */
	public Sku getForSku() { return getDao(Sku.class).load(_forSkuId);}


	@DatabaseField(canBeNull = false, columnName = Fields.SUBSTITUTED_BY_SKU_ID)
	private UUID _substitutedBySkuId;
	
	public UUID getSubstitutedBySkuId() { return _substitutedBySkuId;}
	
	/**
	 * Same per-call DAO load as getForSku, but for the substitute SKU.
	 */
	public Sku getSubstitutedBySku() { return getDao(Sku.class).load(_substitutedBySkuId);}


	/**
	 * Primitive int, so a position that was never set reads as 0, never null.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.POSITION)
	private int _position;
	
	public int getPosition() { return _position;}


	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	public EntityState getState() { return _state;}

	@Override
	public void updateFromJson(JSONObject serializedEntity) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(serializedEntity, "Id", false));
		
		updateProperties(
				JsonUtility.GetUUID(serializedEntity, "ForSkuId", false), 
				JsonUtility.GetUUID(serializedEntity, "SubstitutedBySkuId", false), 
				JsonUtility.GetInteger(serializedEntity, "Position", false), 
				JsonUtility.GetEnum(serializedEntity, "State", false, EntityState.class));
	}
	
	/**
	 * Assigns all four values without validation; updateFromJson is its caller here, and the
	 * method is public, so other code can also fill a substitution directly.
	 */
	public void updateProperties(UUID forSkuId,UUID substitutedBySkuId,int position,EntityState state) {
		_forSkuId = forSkuId;
		_substitutedBySkuId = substitutedBySkuId;
		_position = position;
		_state = state;
	}
}
