/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** Rows of an entity as first loaded; later changes to the data are seen after removeCache. */
    static final Map<String, List<DynamicObject>> CACHE = new HashMap<>();

    /** pk -> the row's selected properties, for the rows that pass the filters. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        List<DynamicObject> rows = CACHE.computeIfAbsent(entityName,
                k -> new ArrayList<>(QueryServiceHelper.table(k)));
        Map<Object, DynamicObject> loaded = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.find(rows, filters)) {
            DynamicObject object = new DynamicObject();
            for (String property : selectProperties.split(",")) {
                object.put(property.trim(), row.get(property.trim()));
            }
            loaded.put(row.getPkValue(), object);
        }
        return loaded;
    }

    public static void removeCache(MainEntityType type) {
        CACHE.remove(type.getName());
    }
}
