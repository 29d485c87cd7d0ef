/*
 * Stand-in for the host platform's record type: one record of a named entity, holding its
 * properties by name in memory. Reading an unset property gives null, 0, false or an empty
 * collection, as the typed getters below say.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * @param entityName the entity this record belongs to
     */
    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the entity this record belongs to
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Sets a property, replacing any earlier value.
     */
    public void set(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * @return the property's value, or null when unset
     */
    public Object get(String name) {
        return properties.get(name);
    }

    /**
     * @return the value as text, or null when unset
     */
    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /**
     * @return true for Boolean true or the text "true" or "1"; false otherwise and when unset
     */
    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "true".equals(getString(name)) || "1".equals(getString(name));
    }

    /**
     * @return the value as a long, 0 when unset
     */
    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /**
     * @return the value as a BigDecimal, 0 when unset
     */
    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    /**
     * @return the referenced record, or null when unset
     */
    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * @return the entry collection; an unset one is created empty and kept on the record
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /**
     * @return the record's "id"
     */
    public Object getPkValue() {
        return get("id");
    }

    @Override
    public String toString() {
        return entityName + properties;
    }
}
