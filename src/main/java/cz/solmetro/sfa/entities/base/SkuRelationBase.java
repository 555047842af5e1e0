/*
 * Links one SKU to a related SKU with a position and state, persisted in tblSkuRelation. The class
 * has no setters and makes no requestUpload calls. Values arrive through updateFromJson, which
 * reads every field with JsonUtility and passes it to updateProperties. The nested Fields class
 * supplies column names for the annotations, and Properties describes the same attributes with
 * string resources and formatters.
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

public class SkuRelationBase extends SfaEntity {

    private static final long serialVersionUID = 7551379291246201173L;

    /**
     * All four columns are declared non-null, and position is stored as a primitive int.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.FOR_SKU_ID)
    private UUID _forSkuId;
    @DatabaseField(canBeNull = false, columnName = Fields.RELATED_SKU_ID)
    private UUID _relatedSkuId;
    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;
    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public UUID getForSkuId() {
        return _forSkuId;
    }

    /**
     * Each call loads the Sku by its stored id; the related-SKU getter below works the same way,
     * and neither caches.
     */
    public Sku getForSku() {
        return this.getDao(Sku.class).load(_forSkuId);
    }

    public UUID getRelatedSkuId() {
        return _relatedSkuId;
    }

    public Sku getRelatedSku() {
        return this.getDao(Sku.class).load(_relatedSkuId);
    }

    public int getPosition() {
        return _position;
    }

    public EntityState getState() {
        return _state;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set before the other values are parsed, so a failure on a later key leaves the
        // new id paired with the old properties.
        setId(JsonUtility.GetUUID(json, "Id", false));
        updateProperties(
                JsonUtility.GetUUID(json, "ForSkuId", false),
                JsonUtility.GetUUID(json, "RelatedSkuId", false),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetEnum(json, "State", false, EntityState.class));

    }

    public void updateProperties(final UUID forSkuId, final UUID relatedSkuId, final int position, final EntityState state) {
        this._forSkuId = forSkuId;
        this._relatedSkuId = relatedSkuId;
        this._position = position;
        this._state = state;
    }

    /**
     * Because this class extends SfaEntity.Fields, any constants declared there are also reachable
     * through it, alongside the relation's own table and column names.
     */
    public static class Fields extends SfaEntity.Fields {

        public static final String TABLE_NAME = "tblSkuRelation";

        public static final String FOR_SKU_ID = "for_sku_id";
        public static final String RELATED_SKU_ID = "related_sku_id";
        public static final String POSITION = "position";
        public static final String STATE = "state";
    }

    /**
     * Each descriptor is labelled with an R.string resource. The two Sku references use
     * DefaultNameFormatter, while state uses DefaultContextNameFormatter.
     */
    public static class Properties {

        public static final EntityObjectProperty<Sku> FOR_SKU = new EntityObjectProperty<Sku>(
                R.string.for_sku,
                new DefaultNameFormatter());

        public static final EntityObjectProperty<Sku> RELATED_SKU = new EntityObjectProperty<Sku>(
                R.string.related_sku,
                new DefaultNameFormatter());

        public static final IntegerProperty POSITION = new IntegerProperty(
                R.string.position);

        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
                R.string.state,
                new DefaultContextNameFormatter());
    }

}
