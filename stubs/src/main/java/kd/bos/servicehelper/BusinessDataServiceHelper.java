// Stand-in of the host platform: loads whole records from the stand-in's store (copies: a change counts once saved).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }

    /**
     * The field list is ignored here and the whole stored record comes back, while the platform
     * loads only the named fields.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<DynamicObject> found = Store.find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * As above, every field is loaded whatever the list names.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /** Replaces each reference held by the records and their entry rows with the stored record it names. */
    public static void loadRefence(Object[] objects, IDataEntityType type) {
        for (Object o : objects) {
            DynamicObject record = (DynamicObject) o;
            for (String name : List.copyOf(record.getValues().keySet())) {
                Object value = record.get(name);
                if (value instanceof DynamicObjectCollection) {
                    loadRefence(((DynamicObjectCollection) value).toArray(), type);
                    continue;
                }
                DynamicObject ref = record.getDynamicObject(name);
                if (ref != null && ref.getPkValue() != null) {
                    DynamicObject stored = loadSingle(ref.getPkValue(), ref.getEntityNumber());
                    if (stored != null) {
                        record.set(name, stored);
                    }
                }
            }
        }
    }
}
