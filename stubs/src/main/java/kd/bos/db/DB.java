// Stand-in of the host platform: runs SQL on a database route.
package kd.bos.db;

import java.util.List;

public class DB {

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
