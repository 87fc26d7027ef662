/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A condition on a property path (=, !=, >, >=, <, <=, in), an "and" / "or" of two conditions, or an
 * expression kept as text.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final QFilter left;
    private final QFilter right;

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null, null);
    }

    private QFilter(String property, String cp, Object value, QFilter left, QFilter right) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.left = left;
        this.right = right;
    }

    public static QFilter of(String expression) {
        return new QFilter(expression, null, null);
    }

    public QFilter and(QFilter other) {
        return new QFilter(null, "and", null, this, other);
    }

    public QFilter or(QFilter other) {
        return new QFilter(null, "or", null, this, other);
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** Whether a row passes; as in SQL, a comparison with null is false. */
    public boolean test(Map<String, ?> row) {
        if (left != null) {
            return "and".equals(cp) ? left.test(row) && right.test(row) : left.test(row) || right.test(row);
        }
        if (cp == null) {
            throw new UnsupportedOperationException("Expression filters are not evaluated: " + property);
        }
        Object actual = row.get(property);
        if (actual == null) {
            return false;
        }
        if ("in".equals(cp)) {
            return values(value).stream().anyMatch(v -> v != null && compare(actual, v) == 0);
        }
        if (value == null) {
            return false;
        }
        int c = compare(actual, value);
        switch (cp) {
            case "=": return c == 0;
            case "!=": return c != 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            default: throw new UnsupportedOperationException(cp);
        }
    }

    /** Numbers compare by value, dates by time, anything else (a char with a string) by its text. */
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static List<?> values(Object value) {
        if (value instanceof Collection) {
            return List.copyOf((Collection<?>) value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    @Override
    public String toString() {
        if (left != null) {
            return "(" + left + " " + cp + " " + right + ")";
        }
        if (cp == null) {
            return property;
        }
        String text = "in".equals(cp) ? values(value).stream().map(QFilter::text).collect(Collectors.joining(",", "(", ")"))
                : text(value);
        return property + " " + cp + " " + text;
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return value instanceof String || value instanceof Character ? "'" + value + "'" : String.valueOf(value);
    }
}
