// Stand-in of the host platform: takes collected usage data: stores it as a portal_datacollect record.
package kd.bos.data.collect.service;

import kd.bos.data.collect.model.DataCollect;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DataCollectServiceHelper {

    public static void addData(DataCollect data, IFormView view) {
        DynamicObject record = new DynamicObject("portal_datacollect");
        record.set("appid", data.getAppId());
        record.set("formid", data.getFormId());
        record.set("projectid", data.getProjectId());
        record.set("storeid", data.getStoreId());
        record.set("eventname", data.getEventName());
        record.set("creattime", data.getCreatTime());
        record.set("cusdata", SerializationUtils.toJsonString(data.getCusData()));
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
