/*
 * Small replacement for the treasury library's data loading helper; reads the in-memory store
 * that the save service stand-in keeps.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcDataServiceHelper {

    /**
     * @param entityName the entity to load
     * @param fields     the fields to read; whole records are returned, so it is not used
     * @param filters    filters that every returned record passes
     * @return the stored records of the entity that pass every filter, in the order saved
     */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return SaveServiceHelper.stored(entityName).stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }

    /**
     * @return the stored record of the entity with that id, or null
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject[] found = load(entityName, "id", new QFilter[]{new QFilter("id", "=", pk)});
        return found.length == 0 ? null : found[0];
    }
}
