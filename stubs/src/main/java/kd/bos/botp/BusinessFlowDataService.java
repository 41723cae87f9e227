// Stand-in of the host platform: finds linked source and target bills.
package kd.bos.botp;

import java.util.HashSet;
import java.util.Map;

public class BusinessFlowDataService {

    public Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
