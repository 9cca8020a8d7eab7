// Stand-in for the IronSource SDK's resource cache (not served by Maven Central): the in-memory
// store of cache entries behind ResourceCache.dataStore, one set of fields per entry name.
package com.ironsource.sdk.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

public final class DataStore {

    private final Map<String, Map<String, Object>> entries = new HashMap<>();

    /** Merges the fields into the named entry (creating it), replacing fields of the same name. */
    public synchronized void updateEntry(String name, JSONObject fields) {
        Map<String, Object> entry = entries.computeIfAbsent(name, n -> new LinkedHashMap<>());
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            entry.put(key, fields.opt(key));
        }
    }
}
