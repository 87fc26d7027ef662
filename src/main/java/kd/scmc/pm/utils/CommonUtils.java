package kd.scmc.pm.utils;

import java.util.Collection;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * True for null or an empty collection.
     */
    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
