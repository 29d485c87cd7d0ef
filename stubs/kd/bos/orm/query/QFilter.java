/*
 * Stand-in for the host platform's query filter. Only the "=" comparison is known; the property
 * may be a dotted path through referenced records, such as "schedule.id".
 */
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    /**
     * @param property the property path to compare
     * @param cp       the comparison, "="
     * @param value    the value to compare with
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * @return whether the record passes this filter; numbers are compared by their long value
     */
    public boolean test(DynamicObject record) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("comparison " + cp);
        }
        Object current = record;
        for (String name : property.split("\\.")) {
            if (current == null) {
                break;
            }
            current = ((DynamicObject) current).get(name);
        }
        if (current instanceof Number && value instanceof Number) {
            return ((Number) current).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(current, value);
    }
}
