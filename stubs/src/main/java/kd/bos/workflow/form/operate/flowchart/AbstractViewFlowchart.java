// Stand-in of the host platform: shows a bill's workflow chart on a view.
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.form.IFormView;

public class AbstractViewFlowchart {

    private String billId;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void showFlowchart(IFormView view) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
