// Stand-in of the host platform: the rows of an entry (or of a query), a list of records.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String entryNumber;

    public DynamicObjectCollection(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    /** The entry whose rows these are (stand-in's own). */
    public String getEntryNumber() {
        return entryNumber;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryNumber);
        add(row);
        return row;
    }
}
