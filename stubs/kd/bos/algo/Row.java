/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algo;

import java.util.Date;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
