// Stand-in of the host platform: runs SQL with its parameters on the stand-in's database (one database for every route).
package kd.bos.db;

import java.util.List;

import kd.bos.standin.Database;

public class DB {

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return Database.batch(sql, params);
    }
}
