// Stand-in of the host platform: a form's data model (its bill's fields and entry rows).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    IDataEntityProperty getProperty(String key);

    int getEntryRowCount(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    DynamicObject getDataEntity();
}
