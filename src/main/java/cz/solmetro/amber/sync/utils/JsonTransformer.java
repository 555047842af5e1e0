/*
 * Pairs a flexjson Transformer with the classes it applies to, so that addToSerializer can later
 * register both on a serializer in a single call.
 */
package cz.solmetro.amber.sync.utils;

import flexjson.JSONSerializer;
import flexjson.transformer.Transformer;

public class JsonTransformer {
    
    private final Transformer _transformer;
    private final Class<?>[] _classes; 
    
    public JsonTransformer(Transformer transformer, Class<?>... classes) {
        _transformer = transformer;
        // The varargs array is stored as given, without a copy.
        _classes = classes;        
    }
    
    public void addToSerializer(JSONSerializer serializer){
        serializer.transform(_transformer, _classes);
    }

}
