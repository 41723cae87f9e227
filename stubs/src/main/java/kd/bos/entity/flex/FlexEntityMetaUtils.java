// Stand-in of the host platform: flex field metadata lookup, from the store's bd_asstacttype records.
package kd.bos.entity.flex;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class FlexEntityMetaUtils {

    /** The flex field of the dimension type whose flexfield it is; its value type is that record's valuetype. */
    public static FlexProperty getFlexProperty(String flexField) {
        List<DynamicObject> types = Store.find("bd_asstacttype", new QFilter[]{new QFilter("flexfield", "=", flexField)});
        return types.isEmpty() ? null : new FlexProperty(flexField, types.get(0).getString("valuetype"));
    }
}
