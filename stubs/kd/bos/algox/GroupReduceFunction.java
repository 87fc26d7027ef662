/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algox;

import kd.bos.algo.RowMeta;

/**
 * An operator of the grouped reduce: the platform hands it each group's rows.
 */
public abstract class GroupReduceFunction {
    public abstract void reduce(Iterable<RowX> rows, Collector collector);

    public abstract RowMeta getResultRowMeta();
}
