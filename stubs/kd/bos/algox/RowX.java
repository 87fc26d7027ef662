/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algox;

import java.util.Arrays;

public class RowX {
    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
