// Stand-in of the host platform: saves flex combinations as records whose assvals is their JSON text.
package kd.bos.flex;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class FlexService {

    /** Stores the combination in the entity named by the table alias ("t_gl_assist": gl_assist), reusing one with the same text; its id. */
    public static long saveFlexData(MainEntityType type, FlexEntireData data) {
        String entity = type.getAlias().replaceFirst("^t_", "");
        Map<String, Object> values = new TreeMap<>();
        for (FlexEntireData.FlexData d : data.getFlexDatas()) {
            String v = String.valueOf(d.getValue());
            values.put(d.getProperty().getName(), d.getDbType() == FlexEntireData.FlexFieldDataType.LONG ? Long.valueOf(v) : v);
        }
        String assvals = JSON.toJSONString(values);
        List<DynamicObject> found = Store.find(entity, new QFilter[]{new QFilter("assvals", "=", assvals)});
        if (!found.isEmpty()) {
            return found.get(0).getLong("id");
        }
        DynamicObject record = new DynamicObject(entity);
        record.set("assvals", assvals);
        Store.save(entity, record);
        return record.getLong("id");
    }
}
