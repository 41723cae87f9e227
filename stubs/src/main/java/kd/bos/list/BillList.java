// Stand-in of the host platform: a bill list control; keeps the page size it is given.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private int pageRow;

    public BillList(String key) {
        super(key);
    }

    public int getPageRow() {
        return pageRow;
    }

    public void setPageRow(int pageRow) {
        this.pageRow = pageRow;
    }
}
