// Stand-in of the host platform: a data centre's common parameters (the fields of its dc_account record's "parameters").
package kd.bos.login.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParametersUtils {

    public static Map<String, Object> getCommonParameters(Account account) {
        DynamicObject record = account == null ? null : BusinessDataServiceHelper.loadSingle(account.getId(), "dc_account");
        if (record == null) {
            return null;
        }
        DynamicObject parameters = record.getDynamicObject("parameters");
        return parameters == null ? new HashMap<>() : new HashMap<>(parameters.getValues());
    }
}
