/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bplat.scmc.report.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import kd.bplat.scmc.report.conf.ReportConf;

public class ReportUtil {
    /** The keys of the report's columns that pass the test, in order. */
    public static Set<String> filterBigtableCols(ReportConf conf, Predicate<ReportConf.ColConf> test) {
        Set<String> cols = new LinkedHashSet<>();
        conf.getCols().stream().filter(test).forEach(c -> cols.add(c.getCol()));
        return cols;
    }
}
