// Stand-in of the host platform: the current user and user lookups.
package kd.bos.servicehelper.user;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

public class UserServiceHelper {

    /** The request context's user id; 0 when it has none. */
    public static long getCurrentUserId() {
        String userId = RequestContext.get().getUserId();
        return userId == null || userId.isBlank() ? 0L : Long.parseLong(userId.trim());
    }

    public static List<Map<String, Object>> get(List<Long> userIds, String[] fields, Object options) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
