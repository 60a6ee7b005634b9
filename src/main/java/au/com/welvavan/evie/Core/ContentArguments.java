/*
 * Gson reads and writes ContentArguments through the nested Adapter. Writing emits the values map
 * as a flat JSON object of strings. Reading accepts either a flat object or one that nests the map
 * under "values" (checked first) or "extras", and turns each member into a string. The values and
 * extras fields start as the same HashMap, so an entry put through one is seen through the other.
 */
package au.com.welvavan.evie.Core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Named string arguments handed to a page; values and extras are one map under two names.
 */
@JsonAdapter(ContentArguments.Adapter.class)
public class ContentArguments {

    public Map<String, String> values = new HashMap<>();
    /**
     * Aliases values rather than copying it; assigning a new map to either field separates them.
     */
    public Map<String, String> extras = values;

    /**
     * Reads the JSON object (or its "values"/"extras" member) into the one shared map.
     */
    static class Adapter extends TypeAdapter<ContentArguments> {

        @Override
        public void write(JsonWriter out, ContentArguments arguments) throws IOException {
            new Gson().toJson(arguments.values, new TypeToken<Map<String, String>>() { }.getType(), out);
        }

        @Override
        public ContentArguments read(JsonReader in) throws IOException {
            Map<String, Object> map = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
            ContentArguments arguments = new ContentArguments();
            if (map != null) {
                // If the chosen member is not a JSON object, including a null "values", the outer
                // object itself is read, so {"a":1} yields a=1.
                Object inner = map.containsKey("values") ? map.get("values") : map.get("extras");
                if (inner instanceof Map) {
                    map = (Map<String, Object>) inner;
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    // Gson parses untyped JSON numbers as Double, so whole numbers are written
                    // back without ".0": 3.0 becomes "3", while 2.5 stays "2.5".
                    if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                        value = String.valueOf(((Double) value).longValue());
                    }
                    // JSON nulls stay null rather than becoming the text "null".
                    arguments.values.put(entry.getKey(), value == null ? null : String.valueOf(value));
                }
            }
            return arguments;
        }
    }
}
