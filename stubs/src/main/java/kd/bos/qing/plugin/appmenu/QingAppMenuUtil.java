// Stand-in of the host platform: an app's light-analysis menus (qing_appmenu, bizapp = app id) as JSON text.
package kd.bos.qing.plugin.appmenu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class QingAppMenuUtil {

    public static String getAppQingMenu(String appId) {
        JSONArray menus = new JSONArray();
        for (DynamicObject r : Store.find("qing_appmenu", new QFilter[]{new QFilter("bizapp", "=", appId)})) {
            menus.add(new JSONObject(true).fluentPut("qingMenuId", r.getString("id")).fluentPut("qingMenuName", r.getString("name"))
                    .fluentPut("appMenuId", r.getString("appmenu")).fluentPut("imgUrl", r.getString("img"))
                    .fluentPut("formNumber", r.getString("formnumber")).fluentPut("formParams", r.getString("formparams")));
        }
        return menus.toJSONString();
    }
}
