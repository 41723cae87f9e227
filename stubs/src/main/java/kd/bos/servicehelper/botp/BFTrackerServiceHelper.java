// Stand-in of the host platform: bill tracker queries (from T_BOTP_BillTracker).
package kd.bos.servicehelper.botp;

import kd.bos.botp.BusinessFlowDataService;

public class BFTrackerServiceHelper {

    /** Whether the bill has been pushed: it has a target bill. */
    public static boolean isPush(String entityNumber, Long billId) {
        return !new BusinessFlowDataService().findTargetBills(entityNumber, new Long[]{billId}).isEmpty();
    }
}
