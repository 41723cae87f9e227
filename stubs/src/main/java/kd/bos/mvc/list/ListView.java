// Stand-in of the host platform: a list view, showing the records of a bill form.
package kd.bos.mvc.list;

import kd.bos.standin.FormView;

public class ListView extends FormView {

    private final String billFormId;

    public ListView(String formId, String billFormId) {
        super(formId);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
