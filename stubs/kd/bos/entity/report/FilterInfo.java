/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, null);
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        filterItems.add(new FilterItemInfo(propName, value, compareType));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public boolean containProp(String propName) {
        return filterItems.stream().anyMatch(item -> item.getPropName().equals(propName));
    }

    public Object getValue(String propName) {
        return filterItems.stream().filter(item -> item.getPropName().equals(propName)).findFirst()
                .map(FilterItemInfo::getValue).orElse(null);
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getValue(propName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) getValue(propName);
    }

    public Date getDate(String propName) {
        return (Date) getValue(propName);
    }

    public boolean getBoolean(String propName) {
        return Boolean.TRUE.equals(getValue(propName));
    }
}
