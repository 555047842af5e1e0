/*
 * Row of tblDashboardItem linking a dashboard to the rows that describe one tile. Apart from
 * position and state, every field is a foreign id kept as a UUID, and each getter of the related
 * entity loads it through getDao on every call. getConfiguration alone checks for null first,
 * because the configuration is the only optional reference. updateFromJson sets the id and passes
 * all other fields to updateProperties, which overwrites each of them.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tile of a dashboard: its data source shown through a visualization in a style. The optional
 * configuration is a second data source whose select describes the chart (DashboardComponent falls
 * back to a line chart without one).
 */
@DatabaseTable(tableName = DashboardItem.Fields.TABLE_NAME)
public class DashboardItem extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblDashboardItem";
        public static final String OWNER_DASHBOARD_ID = "owner_dashboard_id";
        public static final String DATA_SOURCE_ID = "data_source_id";
        public static final String VISUALIZATION_ID = "visualization_id";
        public static final String STYLE_ID = "style_id";
        public static final String CONFIGURATION_ID = "configuration_id";
        public static final String POSITION = "position";
        public static final String STATE = "state";
    }

    /**
     * Indexed, so the items of one dashboard can be selected by owner id without a full scan.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.OWNER_DASHBOARD_ID, index = true)
    private UUID _ownerDashboardId;

    /**
     * Required; it points into the same DashboardDataSource table as the configuration.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.DATA_SOURCE_ID)
    private UUID _dataSourceId;

    @DatabaseField(canBeNull = false, columnName = Fields.VISUALIZATION_ID)
    private UUID _visualizationId;

    @DatabaseField(canBeNull = false, columnName = Fields.STYLE_ID)
    private UUID _styleId;

    /**
     * The only nullable reference. It points into tblDashboardDataSource like the data source, so
     * one row there can serve as either.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.CONFIGURATION_ID)
    private UUID _configurationId;

    /**
     * This is a primitive int, so it is 0 until updateProperties runs.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int _position;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public DashboardItem() {
    }

    public UUID getOwnerDashboardId() {
        return _ownerDashboardId;
    }

    /**
     * Loads the owning dashboard by id on each call; the entity holds no reference to it.
     */
    public Dashboard getOwnerDashboard() {
        return getDao(Dashboard.class).load(_ownerDashboardId);
    }

    public UUID getDataSourceId() {
        return _dataSourceId;
    }

    /**
     * Each call loads the data source again, so changes to its select text show on the next call.
     */
    public DashboardDataSource getDataSource() {
        return getDao(DashboardDataSource.class).load(_dataSourceId);
    }

    public UUID getVisualizationId() {
        return _visualizationId;
    }

    /**
     * Loads by id each time; whether the id is a kind the client can show is not checked here.
     */
    public DashboardItemVisualization getVisualization() {
        return getDao(DashboardItemVisualization.class).load(_visualizationId);
    }

    public UUID getStyleId() {
        return _styleId;
    }

    /**
     * An item's style is its own reference, separate from the style of its owning dashboard.
     */
    public DashboardStyle getStyle() {
        return getDao(DashboardStyle.class).load(_styleId);
    }

    public UUID getConfigurationId() {
        return _configurationId;
    }

    /**
     * Null when the item has no configuration source.
     */
    public DashboardDataSource getConfiguration() {
        // Returns null without calling the DAO when no id is set, so load is only reached with a
        // real id.
        return _configurationId == null ? null : getDao(DashboardDataSource.class).load(_configurationId);
    }

    public int getPosition() {
        return _position;
    }

    public EntityState getState() {
        return _state;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        // ConfigurationId is the only key read with true, matching its canBeNull = true column;
        // every other key is required.
        updateProperties(
                JsonUtility.GetUUID(json, "OwnerDashboardId", false),
                JsonUtility.GetUUID(json, "DataSourceId", false),
                JsonUtility.GetUUID(json, "VisualizationId", false),
                JsonUtility.GetUUID(json, "StyleId", false),
                JsonUtility.GetUUID(json, "ConfigurationId", true),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetEnum(json, "State", false, EntityState.class));
    }

    /**
     * Assigns all seven fields without validation. configurationId may be null; the other ids are
     * expected non-null.
     */
    public void updateProperties(UUID ownerDashboardId, UUID dataSourceId, UUID visualizationId, UUID styleId,
            UUID configurationId, int position, EntityState state) {
        _ownerDashboardId = ownerDashboardId;
        _dataSourceId = dataSourceId;
        _visualizationId = visualizationId;
        _styleId = styleId;
        _configurationId = configurationId;
        _position = position;
        _state = state;
    }
}
