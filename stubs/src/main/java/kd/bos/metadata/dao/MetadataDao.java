// Stand-in of the host platform: reads form metadata from the store's bos_formmeta records (number, modeltype, items).
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class MetadataDao {

    private static final String ENTITY = "bos_formmeta";

    /** The id of the form's metadata record; null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        List<DynamicObject> found = Store.find(ENTITY, new QFilter("number", "=", number).toArray());
        return found.isEmpty() ? null : found.get(0).getString("id");
    }

    /** The form's model type and controls (items: key, name, hidden, type "AttachmentPanelAp" or other); null when not found. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        List<DynamicObject> found = Store.find(ENTITY, new QFilter("id", "=", id).toArray());
        if (found.isEmpty()) {
            return null;
        }
        FormMetadata meta = new FormMetadata();
        meta.setModelType(found.get(0).getString("modeltype"));
        for (DynamicObject row : found.get(0).getDynamicObjectCollection("items")) {
            ControlAp<?> item = "AttachmentPanelAp".equals(row.getString("type")) ? new AttachmentPanelAp() : new ControlAp<>();
            item.setKey(row.getString("key"));
            Object name = row.get("name");
            item.setName(name instanceof LocaleString ? (LocaleString) name : new LocaleString(row.getString("name")));
            item.setHidden(Boolean.parseBoolean(row.getString("hidden")));
            meta.getItems().add(item);
        }
        return meta;
    }
}
