/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    /** Fields given as pairs of name and display name. */
    public MainEntityType(String name, String... fieldAndDisplayNames) {
        this.name = name;
        for (int i = 0; i < fieldAndDisplayNames.length; i += 2) {
            fields.put(fieldAndDisplayNames[i], new FieldProp(fieldAndDisplayNames[i], fieldAndDisplayNames[i + 1]));
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }
}
