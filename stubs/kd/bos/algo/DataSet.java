/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.orm.query.QFilter;

/**
 * Rows over a row meta, read once from a cursor; hasNext() does not consume.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The rows not read yet, in a data set of their own. */
    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(cursor, rows.size())));
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    public GroupBy groupBy(String[] keys) {
        return new GroupBy(keys);
    }

    public Join leftJoin(DataSet right) {
        return new Join(right);
    }

    public class GroupBy {
        private final String[] keys;
        private final List<String> sums = new ArrayList<>();

        GroupBy(String[] keys) {
            this.keys = keys;
        }

        public GroupBy sum(String field) {
            sums.add(field);
            return this;
        }

        /** One row a group: the keys, then each sum (null counts as zero). */
        public DataSet finish() {
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            while (hasNext()) {
                Row row = next();
                List<Object> key = new ArrayList<>();
                for (String k : keys) {
                    key.add(row.get(k));
                }
                Object[] group = groups.computeIfAbsent(key, k -> {
                    Object[] values = Arrays.copyOf(k.toArray(), keys.length + sums.size());
                    Arrays.fill(values, keys.length, values.length, BigDecimal.ZERO);
                    return values;
                });
                for (int i = 0; i < sums.size(); i++) {
                    Object value = row.get(sums.get(i));
                    if (value != null) {
                        group[keys.length + i] = ((BigDecimal) group[keys.length + i]).add(new BigDecimal(value.toString()));
                    }
                }
            }
            List<Field> fields = new ArrayList<>();
            for (String k : keys) {
                fields.add(rowMeta.getField(k));
            }
            for (String s : sums) {
                fields.add(new Field(s, new BigDecimalType()));
            }
            return new DataSet(new RowMeta(fields.toArray(new Field[0])), new ArrayList<>(groups.values()));
        }
    }

    public class Join {
        private final DataSet right;
        private String leftKey;
        private String rightKey;
        private String[] leftCols;
        private String[] rightCols;

        Join(DataSet right) {
            this.right = right;
        }

        public Join on(String leftKey, String rightKey) {
            this.leftKey = leftKey;
            this.rightKey = rightKey;
            return this;
        }

        public Join select(String[] leftCols, String[] rightCols) {
            this.leftCols = leftCols;
            this.rightCols = rightCols;
            return this;
        }

        /** Each left row with every matching right row; a left row with no match is kept with nulls. */
        public DataSet finish() {
            List<Row> rightRows = new ArrayList<>();
            right.forEach(rightRows::add);
            List<Object[]> joined = new ArrayList<>();
            while (hasNext()) {
                Row row = next();
                Object key = row.get(leftKey);
                List<Row> matches = new ArrayList<>();
                for (Row r : rightRows) {
                    if (key != null && r.get(rightKey) != null && QFilter.compare(key, r.get(rightKey)) == 0) {
                        matches.add(r);
                    }
                }
                if (matches.isEmpty()) {
                    matches.add(null);
                }
                for (Row match : matches) {
                    Object[] values = new Object[leftCols.length + rightCols.length];
                    for (int i = 0; i < leftCols.length; i++) {
                        values[i] = row.get(leftCols[i]);
                    }
                    for (int i = 0; match != null && i < rightCols.length; i++) {
                        values[leftCols.length + i] = match.get(rightCols[i]);
                    }
                    joined.add(values);
                }
            }
            List<Field> fields = new ArrayList<>();
            for (String c : leftCols) {
                fields.add(rowMeta.getField(c));
            }
            for (String c : rightCols) {
                fields.add(right.getRowMeta().getField(c));
            }
            return new DataSet(new RowMeta(fields.toArray(new Field[0])), joined);
        }
    }
}
