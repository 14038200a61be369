/*
 * Decides whether a value counts as empty across text, collections, maps and arrays; any other
 * non-null object is never empty.
 */
package kd.fi.cas.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    /**
     * @return null, blank text, or an empty collection, map or array
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Trimming means whitespace-only text such as "  " counts as empty.
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Array.getLength handles primitive as well as object arrays; a non-array, such as a
        // number, falls through to false.
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
