/*
 * Reads one integer org parameter by loading only that field from cas_orgparam for the org.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

//资金应用参数
public class SystemParameterHelper {

    /**
     * @return 组织的资金参数（cas_orgparam 上以参数编码为字段），未设置时为0
     */
    public static int getParameterInteger(Long orgId, String key) {
        DynamicObject[] params = BusinessDataServiceHelper.load("cas_orgparam", key, new QFilter[]{new QFilter("org", "=", orgId)});
        // With no row the result is 0, and with several rows the first one loaded wins; for
        // example, cs113 stored as 2 for org 5 returns 2.
        return params.length == 0 ? 0 : params[0].getInt(key);
    }
}
