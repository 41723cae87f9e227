// Stand-in of the host platform: a transaction scope (no work to commit here yet).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
