// Stand-in of the host platform: an entity's link set (tracker table and link tables).
package kd.bos.entity;

import java.util.List;

public class LinkSetElement {

    private final String trackerTable;
    private final List<LinkSetItemElement> items;

    public LinkSetElement(String trackerTable, List<LinkSetItemElement> items) {
        this.trackerTable = trackerTable;
        this.items = items;
    }

    public String getTrackerTable() {
        return trackerTable;
    }

    public List<LinkSetItemElement> getItems() {
        return items;
    }
}
