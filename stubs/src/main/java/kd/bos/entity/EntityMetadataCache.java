// Stand-in of the host platform: entity types, taken from the bos_entityobject record of that number when there is one.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        BillEntityType type = new BillEntityType();
        type.setName(number);
        List<DynamicObject> found = Store.find("bos_entityobject", new QFilter[]{new QFilter("number", "=", number)});
        if (!found.isEmpty()) {
            DynamicObject meta = found.get(0);
            type.setAppId(meta.getString("bizappid"));
            type.setDBRouteKey(meta.getString("dbroute"));
            type.setAlias(meta.getString("tablename"));
            Object name = meta.get("name");
            type.setDisplayName(name instanceof LocaleString ? (LocaleString) name
                    : name == null ? null : new LocaleString(name.toString()));
        }
        return type;
    }
}
