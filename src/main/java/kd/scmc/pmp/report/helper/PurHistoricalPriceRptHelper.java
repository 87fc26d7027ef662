package kd.scmc.pmp.report.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * 采购历史单价报表公共方法
 */
public class PurHistoricalPriceRptHelper {

    /**
     * True when the end is at most one year after the start.
     */
    public static boolean getTimeRange(Date start, Date end) {
        Calendar limit = Calendar.getInstance();
        limit.setTime(start);
        limit.add(Calendar.YEAR, 1);
        return !end.after(limit.getTime());
    }
}
