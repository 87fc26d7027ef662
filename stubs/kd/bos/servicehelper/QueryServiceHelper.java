/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Queries the business data, held in memory: entity -> rows of property path -> value, entry fields
 * flattened as "billentry.qty".
 */
public class QueryServiceHelper {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    /** Host side: an entity's rows, to fill or to change. */
    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Host side: adds a row given as pairs of property path and value. */
    public static void insert(String entity, Object... pathValuePairs) {
        table(entity).add(new DynamicObject(pathValuePairs));
    }

    /** Host side: drops all data and caches. */
    public static void clear() {
        TABLES.clear();
        BusinessDataServiceHelper.CACHE.clear();
    }

    static List<DynamicObject> find(List<DynamicObject> rows, QFilter[] filters) {
        return rows.stream().filter(r -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(r)))
                .collect(Collectors.toList());
    }

    /** selectFields: "path as alias, ..."; orderBys: "field asc|desc". */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        List<DynamicObject> rows = find(table(entityName), filters);
        if (orderBys != null) {
            String[] order = orderBys.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(r -> r.get(order[0]),
                    Comparator.nullsFirst(QFilter::compare));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? c.reversed() : c);
        }
        String[] select = selectFields.split(",");
        Field[] fields = new Field[select.length];
        for (int i = 0; i < select.length; i++) {
            String[] pathAlias = select[i].trim().split("\\s+as\\s+");
            select[i] = pathAlias[0];
            boolean decimal = rows.stream().anyMatch(r -> r.get(pathAlias[0]) instanceof BigDecimal);
            fields[i] = new Field(pathAlias[pathAlias.length - 1], decimal ? new BigDecimalType() : new DataType());
        }
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            data.add(Arrays.stream(select).map(row::get).toArray());
        }
        return new DataSet(new RowMeta(fields), data);
    }
}
