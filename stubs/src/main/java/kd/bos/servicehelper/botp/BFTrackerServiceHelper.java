// Stand-in of the host platform: bill tracker queries.
package kd.bos.servicehelper.botp;

public class BFTrackerServiceHelper {

    public static boolean isPush(String entityNumber, Long billId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
