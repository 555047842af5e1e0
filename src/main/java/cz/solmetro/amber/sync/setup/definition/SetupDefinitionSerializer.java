/*
 * Converts SetupDefinition objects to and from JSON with flexjson. UUIDs are written and read as
 * strings. The concrete classes of nested setting collections are named by path so that reading
 * JSON back builds the same types.
 */
package cz.solmetro.amber.sync.setup.definition;

import cz.solmetro.amber.json.UUIDTransformer;

import flexjson.JSONSerializer;
import flexjson.ObjectBinder;

import java.lang.reflect.Type;
import java.util.UUID;

public class SetupDefinitionSerializer {

    /**
     * The custom ObjectFactory turns each UUID string back into a UUID. Generic element types are
     * erased at runtime, so the path-based use() calls tell flexjson which concrete classes to
     * build for integerSettings, entitySelections, their values and rows.
     */
    public SetupDefinition deserialize(String json) {
        return new flexjson.JSONDeserializer<SetupDefinition>().use(UUID.class, new flexjson.ObjectFactory() {

            @Override
            public Object instantiate(ObjectBinder context, Object value, Type targetType, Class targetClass) {
                // A non-string JSON value at a UUID position fails this cast with a
                // ClassCastException.
                return UUID.fromString((String) value);
            }

        }).use("integerSettings", IntValueSettingCollection.class).use("integerSettings.values", IntValueSetting.class)
                .use("integerSettings.values.value", Integer.class).use("integerSettings.values.defaultValue", Integer.class).use("entitySelections", EntitySelectionCollection.class)
                .use("entitySelections.values", EntitySelection.class).use("entitySelections.values.rows", cz.solmetro.amber.collections.CollectionBase.class).deserialize(json, SetupDefinition.class);
    }

    public String serialize(SetupDefinition setupDefinition) {
        // flexjson leaves collections out by default, so integerSettings, entitySelections and
        // rows must be included explicitly. Excluding every class property removes type hints from
        // the output, which is why deserialize has to name the concrete classes itself.
        return new JSONSerializer().transform(new UUIDTransformer(), UUID.class).include("integerSettings")
                .exclude("integerSettings.info").exclude("integerSettings.valueInfo").include("entitySelections").include("entitySelections.rows")
                .exclude("entitySelections.info").exclude("entitySelections.valueInfo").exclude("info").exclude("customSetupEnabled").exclude("*.class")
                .serialize(setupDefinition);
    }
}
