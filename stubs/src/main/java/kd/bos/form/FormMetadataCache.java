// Stand-in of the host platform: form configurations by form number (bos_formmeta records: number, entityid).
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        DynamicObject meta = BusinessDataServiceHelper.loadSingle("bos_formmeta", new QFilter[]{new QFilter("number", "=", formId)});
        if (meta == null) {
            return null;
        }
        FormConfig config = new FormConfig();
        config.setEntityTypeId(meta.getString("entityid"));
        return config;
    }
}
