/*
 * Stand-in for the host platform's save service and its database: saved records are kept in one
 * in-memory store, per entity, in the order first saved.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static long lastId = 100000L;

    /**
     * Stores each record under its entity. A record without an id is first given a new unique
     * one; saving a record again replaces the stored one with its id.
     */
    public static synchronized void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", ++lastId);
            }
            STORE.computeIfAbsent(record.getEntityName(), k -> new LinkedHashMap<>())
                    .put(record.getLong("id"), record);
        }
    }

    /**
     * @return the stored records of the entity, in the order first saved
     */
    public static synchronized List<DynamicObject> stored(String entityName) {
        return new ArrayList<>(STORE.getOrDefault(entityName, new LinkedHashMap<>()).values());
    }
}
