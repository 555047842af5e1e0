/*
 * Builds one flexjson JSONSerializer, registers a list of JsonTransformers on it, and hands it out
 * through getJsonSerializer. By default the list comes from the application's sync manager.
 */
package cz.solmetro.amber.sync.utils;

import cz.solmetro.amber.Application;

import flexjson.JSONSerializer;

import java.util.List;

public class EntityUploadSerializer {
    
    private final flexjson.JSONSerializer _serializer;
    
    public EntityUploadSerializer(){
        this(Application.getInstance().getSyncManager().getJsonTransformers());
    }
    
    public EntityUploadSerializer(List<JsonTransformer> transformers) {        
        _serializer = createJsonSerializer(transformers);
    }
    
    /**
     * Returns the same instance on every call, so include or exclude calls made by a caller stay
     * on it for later callers of this object.
     */
    public JSONSerializer getJsonSerializer() {
        return _serializer;
    }

    private flexjson.JSONSerializer createJsonSerializer(List<JsonTransformer> transformers) {
        flexjson.JSONSerializer serializer = new flexjson.JSONSerializer();
        // A null list gives a plain serializer with no transforms, as DeviceInfo uses.
        if (transformers != null) {
            for (JsonTransformer jsonTransformer : transformers) {
                jsonTransformer.addToSerializer(serializer);                
            }
            
        }
        return serializer;
    }

    
}
