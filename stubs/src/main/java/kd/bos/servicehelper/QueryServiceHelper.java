// Stand-in of the host platform: queries giving flat rows of the named fields (a reference gives its id).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entity);
        for (DynamicObject record : Store.find(entity, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : fields.split(",")) {
                String name = field.trim();
                row.set(name, value(record, name));
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.find(entity, filters).isEmpty();
    }

    private static Object value(DynamicObject record, String path) {
        Object v = record;
        for (String part : path.split("\\.")) {
            if (!(v instanceof DynamicObject)) {
                return "id".equals(part) ? v : null;
            }
            v = ((DynamicObject) v).get(part);
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
