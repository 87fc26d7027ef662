package kd.scmc.pm.business.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 采购应用参数
 */
public class AppParameterHelper {
    private static final String PM_APP = "pm";

    /**
     * The purchase app's parameter of that name for that org, or null when it is not set.
     */
    public static Object getPmAppParameter(Long orgId, String key) {
        return SystemParamServiceHelper.getAppParameter(PM_APP, orgId, key);
    }
}
