/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * A data row: property path -> value, base data as nested DynamicObjects, "id" the primary key.
 */
public class DynamicObject extends HashMap<String, Object> {
    public DynamicObject(Object... pathValuePairs) {
        for (int i = 0; i < pathValuePairs.length; i += 2) {
            put((String) pathValuePairs[i], pathValuePairs[i + 1]);
        }
    }

    public Object getPkValue() {
        return get("id");
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public void set(String name, Object value) {
        put(name, value);
    }
}
