/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** Host side: deploys an entity's metadata. */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            throw new KDBizException("No metadata for entity " + name);
        }
        return type;
    }
}
