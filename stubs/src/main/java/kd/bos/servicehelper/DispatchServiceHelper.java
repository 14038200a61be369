// Stand-in for the platform: calls into other apps, which can't be had here; each call is recorded
// and answers null.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DispatchServiceHelper {
    /** Each call, as "app.service.method [params]". */
    public static final List<String> CALLS = new ArrayList<>();

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        CALLS.add(appId + "." + serviceName + "." + methodName + " " + Arrays.deepToString(params));
        return null;
    }
}
