/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {
    public static Algo create(String name) {
        return new Algo();
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
        List<Object[]> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return new DataSet(rowMeta, list);
    }
}
