/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class TimeServiceHelper {
    /** Today at midnight. */
    public static Date today() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
