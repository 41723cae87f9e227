// Stand-in of the host platform: global id generation (a process-wide sequence).
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong SEQ = new AtomicLong();

    public static long genGlobalLongId() {
        return SEQ.incrementAndGet();
    }
}
