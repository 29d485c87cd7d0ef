/*
 * Small replacement for the treasury library's emptiness checks. Empty is null, an empty string,
 * an empty collection, map or array, or a number equal to zero.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    /**
     * @return whether the value is null, an empty string, collection, map or array, or zero
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() == 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        return false;
    }

    /**
     * @return the opposite of {@link #isEmpty(Object)}
     */
    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
