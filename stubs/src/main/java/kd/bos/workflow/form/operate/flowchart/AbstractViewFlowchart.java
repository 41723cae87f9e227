// Stand-in of the host platform: shows a bill's workflow chart on a view (as a shown form).
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class AbstractViewFlowchart {

    private String billId;

    public void setBillId(String billId) {
        this.billId = billId;
    }

    /** Shows the form "flowchart" with the bill id as custom parameter "billId" on the view. */
    public void showFlowchart(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("flowchart");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getCustomParams().put("billId", billId);
        view.showForm(parameter);
    }
}
