// Stand-in of the host platform: the form and parameters of a web-office page.
package kd.bos.mvc.form.helper;

import java.util.Map;

public class WebOfficeBrowserParam {

    private final String formId;
    private Map<String, Object> params;

    public WebOfficeBrowserParam(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
