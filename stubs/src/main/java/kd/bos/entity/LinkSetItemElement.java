// Stand-in of the host platform: one link table of a link set.
package kd.bos.entity;

public class LinkSetItemElement {

    private final String tableName;

    public LinkSetItemElement(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
