// Stand-in of the host platform: a data model over one record; a field with a row is looked up in the entry that holds it.
package kd.bos.standin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObjectCollection rows = entryOf(key);
        return rows == null || row < 0 || row >= rows.size() ? null : rows.get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObjectCollection rows = entryOf(key);
        if (rows != null && row >= 0 && row < rows.size()) {
            rows.get(row).set(key, value);
        }
    }

    /**
     * This only tells whether the field exists: the property carries no metadata, unlike the
     * platform's model, which gives the field's property definition.
     */
    @Override
    public IDataEntityProperty getProperty(String key) {
        boolean known = dataEntity.getValues().containsKey(key) || entryOf(key) != null;
        return known ? new IDataEntityProperty() { } : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        dataEntity.getDynamicObjectCollection(entryKey).remove(row);
    }

    /** The entry one of whose rows holds the field, or null. */
    private DynamicObjectCollection entryOf(String key) {
        for (Map.Entry<String, Object> e : dataEntity.getValues().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    if (row.getValues().containsKey(key)) {
                        return (DynamicObjectCollection) e.getValue();
                    }
                }
            }
        }
        return null;
    }
}
