/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.algox;

public interface Collector {
    void collect(RowX row);
}
