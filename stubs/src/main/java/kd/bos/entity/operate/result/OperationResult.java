// Stand-in for the platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    /**
     * Here this is derived from the errors, whereas the platform sets a separate success flag.
     */
    public boolean isSuccess() {
        return allErrorInfo.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public String getMessage() {
        return allErrorInfo.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("; "));
    }
}
