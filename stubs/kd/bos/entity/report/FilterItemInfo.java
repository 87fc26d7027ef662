/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity.report;

public class FilterItemInfo {
    private final String propName;
    private final Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return propName + (compareType == null ? "=" : " " + compareType + " ") + value;
    }
}
