// Stand-in of the host platform: a list column, keeping whether it is fixed.
package kd.bos.standin;

import kd.bos.list.IListColumn;

public class ListColumn implements IListColumn {

    private final String key;
    private boolean fixed;

    public ListColumn(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
