/*
 * Stand-in for the host platform's code rule service: hands out bill numbers from a running
 * sequence kept per entity, a fixed prefix followed by a six-digit counter.
 */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Long> SEQUENCES = new HashMap<>();

    /**
     * @return the entity's next number; no two calls give the same one
     */
    public static synchronized String getNumber(String entityName, DynamicObject record, String orgId) {
        long next = SEQUENCES.merge(entityName, 1L, Long::sum);
        return String.format("NO%06d", next);
    }
}
