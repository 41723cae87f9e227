// Stand-in of the host platform: the main page; gives its new-user guide data (the portal_guide records).
package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class MainPagePlugin {

    public static Map<String, Object> getHomepageGuideData(IFormView mainView) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (DynamicObject r : Store.find("portal_guide", new QFilter[0])) {
            items.add(r.getValues());
        }
        Map<String, Object> data = new HashMap<>();
        data.put("items", items);
        return data;
    }
}
