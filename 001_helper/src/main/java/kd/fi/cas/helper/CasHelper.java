/*
 * Routes both emptiness checks to EmptyUtil, so every cas helper uses one definition of empty.
 */
package kd.fi.cas.helper;

import kd.fi.cas.util.EmptyUtil;

public class CasHelper {

    public static boolean isEmpty(Object value) {
        return EmptyUtil.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return EmptyUtil.isNoEmpty(value);
    }
}
