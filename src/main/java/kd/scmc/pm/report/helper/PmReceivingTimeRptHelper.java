/*
 * Builds the query pieces for a purchase-order delivery-time report: lists of QFilter conditions
 * on order fields (delivery-date range, org, supplier, operator group, operator) and comma-joined
 * select strings, one for the order query and one for a second query that reads source bill ids.
 * getFilters and getTodayFilters share the same org, supplier, group and operator logic, and only
 * getFilters adds a date range, widened to whole days by getStartOrEndDate. Operator-group
 * narrowing depends on an app parameter read for the chosen org. getBaseDataPkIds turns each
 * base-data collection into Long keys and returns null for empty input, which each caller here
 * checks before adding a filter.
 */
package kd.scmc.pm.report.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.pm.business.helper.AppParameterHelper;
import kd.scmc.pm.report.purorderquery.JoinFinApBillFunction;
import kd.sdk.annotation.SdkDeprecated;

public class PmReceivingTimeRptHelper {


    /**
     * 获取过滤条件
     *
     * @param filterInfo
     * @return
     */
    @SdkDeprecated
    public static List<QFilter> getFilters(FilterInfo filterInfo) {
        // Filters are appended in a fixed order: date bounds, then org, supplier, operator group
        // and operator, all in one list for the caller to apply together.
        List<QFilter> filters = new ArrayList<>(16);
        Long purOrgValue = null;

        // 日期过滤
        Date startDate = filterInfo.getDate("startdate");
        // The start bound is moved to 00:00:00.000 and the end bound to 23:59:59 of the chosen
        // day, so a chosen range covers both end days; e.g. a start of 14:20 becomes midnight of
        // that same day.
        filters.add(new QFilter("billentry.deliverdate", ">=", getStartOrEndDate(startDate, false)));
        Date endDate = filterInfo.getDate("enddate");
        filters.add(new QFilter("billentry.deliverdate", "<=", getStartOrEndDate(endDate, true)));

        // 过滤条件组织
        DynamicObject purOrg = filterInfo.getDynamicObject("purorg");
        if (purOrg != null) {
            // The primary key is cast to Long; with no org chosen purOrgValue stays null, the org
            // group lookup below is skipped and null is passed to the parameter read.
            purOrgValue = (Long) purOrg.getPkValue();
            filters.add(new QFilter("org", "=", purOrgValue));
        }
        // 获取供应商参数值
        DynamicObjectCollection supplierColl = filterInfo.getDynamicObjectCollection("supplier");
        List<Long> supplierList = new ArrayList<>(16);
        List<Long> supplierIds = getBaseDataPkIds(supplierColl);
        // The supplier filter is added only when at least one supplier is chosen, so an empty
        // selection puts no restriction on supplier.
        if (supplierIds != null && supplierIds.size() > 0) {
            for (int i = 0; i < supplierIds.size(); i++) {
                supplierList.add(supplierIds.get(i));
            }
            filters.add(new QFilter("supplier", "in", supplierList));
        }
        // 获取采购组参数值
        DynamicObjectCollection operatorgroups = filterInfo.getDynamicObjectCollection("operategroup");
        // 当前用户
        long userId = UserServiceHelper.getCurrentUserId();
        List<Long> orgGrpList = null;
        if (purOrgValue != null) {
            // Org groups are fetched only when an org is chosen; otherwise orgGrpList stays null
            // and is passed to getValidOperatorGroup as null.
            orgGrpList = PurReceivingRptHelper.getOperatorGroupByOrg(purOrgValue);
        }

        // 操作组隔离
        Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(purOrgValue,
                "foperatorgroupisolate");
        // Isolation is on only when the parameter is a real Boolean true; null or any other type
        // falls into the else branch.
        if (operatorGroupIsolate instanceof Boolean && (Boolean) operatorGroupIsolate) {
            // 组织+操作组+操作员
            List<Long> bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            if (bizoperatorgroupIds != null && bizoperatorgroupIds.size() > 0) {
                // Groups the user chose explicitly take precedence over the user's own groups,
                // even with isolation on.
                filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds.toArray()));
            } else {
                // 登陆用户所在操作组
                List<Long> userGrpList = PurReceivingRptHelper.getOperatorGroupByUser(userId);
                // 操作员组内过滤
                List<Long> grpList = PurReceivingRptHelper.getValidOperatorGroup(orgGrpList, userGrpList);
                // The group list from PurReceivingRptHelper is used only when non-empty; otherwise
                // the fallback condition below is added.
                if (grpList != null && grpList.size() > 0) {
                    filters.add(new QFilter("operatorgroup", "in", grpList.toArray()));
                } else {
                    // 无可用操作组时不返回数据
                    filters.add(new QFilter("operatorgroup", "=", 0));
                }
            }
        } else {
            // 组织+操作组+操作员
            List<Long> bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            // Without isolation, groups restrict the query only when some are chosen; otherwise
            // every group passes.
            if (bizoperatorgroupIds != null && bizoperatorgroupIds.size() > 0) {
                filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds.toArray()));
            }
        }
        // 获取采购员参数值
        DynamicObjectCollection operators = filterInfo.getDynamicObjectCollection("operator");
        List<Long> operatorIds = getBaseDataPkIds(operators);
        if (operatorIds != null && operatorIds.size() > 0) {
            filters.add(new QFilter("operator", "in", operatorIds));
        }

        return filters;
    }

    /**
     * @Description 获取最近一天的数据的条件
     */

    public static List<QFilter> getTodayFilters(FilterInfo filterInfo) {
        // Builds the same org, supplier, group and operator conditions as getFilters but adds no
        // delivery-date bounds, so any date limit must come from another list such as
        // todayFilter's.
        List<QFilter> filters = new ArrayList<>(16);
        Long purOrgValue = null;


        // 过滤条件组织
        DynamicObject purOrg = filterInfo.getDynamicObject("purorg");
        if (purOrg != null) {
            purOrgValue = (Long) purOrg.getPkValue();
            filters.add(new QFilter("org", "=", purOrgValue));
        }
        // 获取供应商参数值
        DynamicObjectCollection supplierColl = filterInfo.getDynamicObjectCollection("supplier");
        List<Long> supplierList = new ArrayList<>(16);
        List<Long> supplierIds = getBaseDataPkIds(supplierColl);
        if (supplierIds != null && supplierIds.size() > 0) {
            for (int i = 0; i < supplierIds.size(); i++) {
                supplierList.add(supplierIds.get(i));
            }
            filters.add(new QFilter("supplier", "in", supplierList));
        }
        // 获取采购组参数值
        DynamicObjectCollection operatorgroups = filterInfo.getDynamicObjectCollection("operategroup");
        // 当前用户
        long userId = UserServiceHelper.getCurrentUserId();
        List<Long> orgGrpList = null;
        if (purOrgValue != null) {
            orgGrpList = PurReceivingRptHelper.getOperatorGroupByOrg(purOrgValue);
        }

        // 操作组隔离
        Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(purOrgValue,
                "foperatorgroupisolate");
        // Same isolation rule as in getFilters: explicit groups first, then the groups from
        // getValidOperatorGroup, else the operatorgroup = 0 condition.
        if (operatorGroupIsolate instanceof Boolean && (Boolean) operatorGroupIsolate) {
            // 组织+操作组+操作员
            List<Long> bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            if (bizoperatorgroupIds != null && bizoperatorgroupIds.size() > 0) {
                filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds.toArray()));
            } else {
                // 登陆用户所在操作组
                List<Long> userGrpList = PurReceivingRptHelper.getOperatorGroupByUser(userId);
                // 操作员组内过滤
                List<Long> grpList = PurReceivingRptHelper.getValidOperatorGroup(orgGrpList, userGrpList);
                if (grpList != null && grpList.size() > 0) {
                    filters.add(new QFilter("operatorgroup", "in", grpList.toArray()));
                } else {
                    // 无可用操作组时不返回数据
                    filters.add(new QFilter("operatorgroup", "=", 0));
                }
            }
        } else {
            // 组织+操作组+操作员
            List<Long> bizoperatorgroupIds = getBaseDataPkIds(operatorgroups);
            if (bizoperatorgroupIds != null && bizoperatorgroupIds.size() > 0) {
                filters.add(new QFilter("operatorgroup", "in", bizoperatorgroupIds.toArray()));
            }
        }
        // 获取采购员参数值
        DynamicObjectCollection operators = filterInfo.getDynamicObjectCollection("operator");
        List<Long> operatorIds = getBaseDataPkIds(operators);
        if (operatorIds != null && operatorIds.size() > 0) {
            filters.add(new QFilter("operator", "in", operatorIds));
        }

        return filters;
    }

    /**
     * 获取报表字段
     *
     * @param param
     * @return
     */
    public static String getSelectField(ReportQueryParam param) {
        List<String> select = new ArrayList<>(16);
        select.add("supplier as entry_supplier");
        select.add("org as entry_purorg");
        select.add("operatorgroup as entry_operategroup");
        select.add("operator as entry_operator");
        select.add("id");
        select.add("closestatus");
        select.add("billentry.id as entryid");
        select.add("billentry.deliverdate as deliverydate");
        select.add("billentry.invqty as invqty");
        select.add("billentry.qty as qty");
        select.add("billentry.rowclosestatus as rowclosestatus");
        select.add("billentry.rowterminatestatus as rowterminatestatus");
        // todaynum is 1 for an entry whose invqty is below qty and whose bill and row status
        // fields are all 'A', else 0; e.g. qty 10 with invqty 4 gives 1, invqty 10 gives 0, so
        // summing it counts such rows.
        select.add(
                "case when billentry.invqty < billentry.qty and billentry.rowclosestatus = 'A' and billentry.rowterminatestatus = 'A' and closestatus = 'A' then 1 else 0 end as todaynum");
        // overduenum tests the same four conditions in another order, so each row yields the same
        // value as todaynum.
        select.add(
                "case when closestatus = 'A' and billentry.rowclosestatus = 'A' and billentry.rowterminatestatus = 'A' and billentry.invqty < billentry.qty then 1 else 0 end as overduenum");

        // Joined with commas into one select list for a single query.
        return String.join(",", select);
    }

    public static String getImSalOutSelectField() {
        // Reads business time, group and operator from the other bill, and aliases its main bill
        // and entry ids as srcbillid and srcbillentryid.
        List<String> select = new ArrayList<>(16);
        select.add("biztime");
        select.add("bizoperatorgroup");
        select.add("bizoperator");
        select.add("billentry.mainbillid as srcbillid");
        select.add("billentry.mainbillentryid as srcbillentryid");

        return String.join(",", select);
    }

    /**
     * 按计划到货日期过滤
     *
     * @param reportQueryParam
     * @return List<QFilter>
     */
    public static List<QFilter> expireFilter(ReportQueryParam reportQueryParam) {
        List<QFilter> filters = new ArrayList<>(16);
        QFilter startDateFilter;
        QFilter endDateFilter;

        // 日期过滤
        List<Date> searchDate = getSearchDate(reportQueryParam);
        // Bounds are added only when both dates are present; with one or none the list is returned
        // empty and no date restriction applies. Unlike getFilters, the dates are used as given,
        // not widened to whole days.
        if (searchDate.size() > 1) {
            startDateFilter = new QFilter("billentry.deliverdate", ">=", searchDate.get(0));
            endDateFilter = new QFilter("billentry.deliverdate", "<=", searchDate.get(1));
            filters.add(startDateFilter);
            filters.add(endDateFilter);
        }
        return filters;
    }

    /**
     * @Description 过滤到货日期为今天的数据
     */

    public static List<QFilter> todayFilter() {
        List<QFilter> filters = new ArrayList<>();

        // 日期过滤
        QFilter date = new QFilter("billentry.deliverdate", "=", JoinFinApBillFunction.getDate(TimeServiceHelper.today()));
        filters.add(date);

        return filters;
    }

    /**
     * 获取查询条件中的开始日期和结束日期
     *
     * @param param
     * @return List<Date>
     */
    public static List<Date> getSearchDate(ReportQueryParam param) {
        List<Date> dateList = new ArrayList<>();
        Date date = null;

        FilterInfo filter = param.getFilter();
        List<FilterItemInfo> filterItems = filter.getFilterItems();
        Iterator<FilterItemInfo> iterator = filterItems.iterator();
        // Every filter item is scanned, and only startdate and enddate are kept, in the order the
        // items appear.
        while (iterator.hasNext()) {
            FilterItemInfo itemInfo = iterator.next();
            String propName = itemInfo.getPropName();
            if (("startdate".equals(propName)) || ("enddate".equals(propName))) {
                // The value must be a Date; any other type makes this cast throw
                // ClassCastException.
                date = (Date) itemInfo.getValue();
                // A cleared date field is skipped, so the list can hold zero, one or two dates.
                if (date != null) {
                    dateList.add(date);
                }
            }
        }

        return dateList;
    }

    /**
     * 根据时间获取当天0点或23:59:59
     *
     * @param date
     * @param isEnd
     * @return Date
     */
    public static Date getStartOrEndDate(Date date, boolean isEnd) {

        // Uses the JVM default time zone. Milliseconds are reset for the start only: 10:15:30.250
        // with isEnd true becomes 23:59:59.250.
        Calendar cal = Calendar.getInstance();
        // date must not be null, since Calendar.setTime dereferences it.
        cal.setTime(date);
        if (isEnd) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        return cal.getTime();
    }

    /**
     * 日期格式化
     *
     * @param date
     * @return string
     */
    public static String getStringDate1(Date date) {
        // A new formatter per call, because SimpleDateFormat holds mutable state; output uses a
        // 24-hour clock in the JVM default time zone, e.g. 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 日期格式化（仅日期）
     *
     * @param date
     * @return
     */
    @SdkDeprecated
    public static String getStringDate2(Date date) {
        // Date part only, in the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 获取DynamicObjectCollection主键列表
     *
     * @param col
     * @return List<Long>
     */
    public static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        // Returns null rather than an empty list for null or empty input, so callers must check
        // for null before reading the size.
        if (col == null || col.size() < 1) {
            return null;
        }
        List<Long> pkIds = new ArrayList<>(col.size());
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            // Primary keys must be Long; any other key type throws ClassCastException.
            pkIds.add((Long) baseData.getPkValue());
        }
        return pkIds;
    }

}
