// Stand-in of the host platform: unique long ids (time-based, strictly increasing in this process).
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong LAST = new AtomicLong();

    public static long genLongId() {
        long now = System.currentTimeMillis() << 20;
        return LAST.updateAndGet(last -> Math.max(last + 1, now));
    }
}
