// Stand-in of the host platform: the current user and user lookups.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class UserServiceHelper {

    /** The request context's user id; 0 when it has none. */
    public static long getCurrentUserId() {
        String userId = RequestContext.get().getUserId();
        return userId == null || userId.isBlank() ? 0L : Long.parseLong(userId.trim());
    }

    /** The bos_user records of those ids, each as its named fields. */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] fields, Object options) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject user : Store.find("bos_user", new QFilter[]{new QFilter("id", "in", userIds)})) {
            Map<String, Object> row = new HashMap<>();
            for (String field : fields) {
                row.put(field, user.get(field));
            }
            rows.add(row);
        }
        return rows;
    }
}
