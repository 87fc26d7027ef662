/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field... fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }
}
