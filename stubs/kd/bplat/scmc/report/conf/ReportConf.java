/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * A report's column configuration.
 */
public class ReportConf {
    private final List<ColConf> cols = new ArrayList<>();

    public List<ColConf> getCols() {
        return cols;
    }

    public static class ColConf {
        private final String col;
        private final String calType;
        private final boolean defShow;

        /** calType: "A" a key column, "B" a quantity column. */
        public ColConf(String col, String calType, boolean defShow) {
            this.col = col;
            this.calType = calType;
            this.defShow = defShow;
        }

        public String getCol() {
            return col;
        }

        public String getCalType() {
            return calType;
        }

        public boolean isDefShow() {
            return defShow;
        }
    }
}
