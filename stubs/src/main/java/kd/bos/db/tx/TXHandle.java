// Stand-in of the host platform: a transaction scope on the stand-in's database, committed when closed.
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.standin.Database;

public class TXHandle implements AutoCloseable {

    private final Connection outer = Database.begin();

    @Override
    public void close() {
        Database.end(outer);
    }
}
