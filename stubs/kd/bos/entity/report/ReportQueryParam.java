/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
