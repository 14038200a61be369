// Stand-in for the platform: how a form is to be shown.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    public String formId;
    public String appId;
    public CloseCallBack closeCallBack;
    public Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String name, Object value) {
        customParams.put(name, value);
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
