/*
 * Holds the recognised bridge command names and a lenient lookup for string fields in JSON
 * objects.
 */
package co.gartelor.internal;

import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class BridgeCommands {
    public static final Set<String> commands = SetsKt.setOf(new String[]{"openWebview", "openBrowser"});

    /**
     * Returns the raw content only for a string primitive; a missing key, an object, an array, a
     * number, a boolean or a JSON null all give null, never an exception.
     */
    public static final String getString(JsonObject object, String key) {
        Object element = ((Map) object).get(key);
        JsonPrimitive primitive = null;
        if (element instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) element;
        }
        if (primitive == null || !primitive.isString()) {
            return null;
        }
        return primitive.getContent();
    }
}
