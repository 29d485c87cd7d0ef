/*
 * Stand-in for the host platform's business data helper: creates new records.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    /**
     * @return a new empty record of the entity
     */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
