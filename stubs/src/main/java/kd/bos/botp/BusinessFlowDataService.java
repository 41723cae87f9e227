// Stand-in of the host platform: finds linked source and target bills in T_BOTP_BillTracker.
package kd.bos.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.standin.Database;

public class BusinessFlowDataService {

    public Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        return linked(entityNumber, billIds, "T", "S");
    }

    public Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        return linked(entityNumber, billIds, "S", "T");
    }

    /** Other entity -> its bill ids, over the tracker rows whose side `mine` is one of these bills. */
    private static Map<String, HashSet<Long>> linked(String entityNumber, Long[] billIds, String mine, String other) {
        String sql = "SELECT o.FENTITYNUMBER, b.F" + other + "BILLID FROM T_BOTP_BillTracker b"
                + " JOIN T_BOTP_TableDefine m ON m.FTABLEID = b.F" + mine + "TABLEID"
                + " JOIN T_BOTP_TableDefine o ON o.FTABLEID = b.F" + other + "TABLEID"
                + " WHERE m.FENTITYNUMBER = ? AND b.F" + mine + "BILLID = ?";
        Map<String, HashSet<Long>> out = new HashMap<>();
        for (Long billId : billIds) {
            for (Map<String, Object> row : Database.query(sql, entityNumber, billId)) {
                out.computeIfAbsent((String) row.get("FENTITYNUMBER"), k -> new HashSet<>())
                        .add(((Number) row.get("F" + other + "BILLID")).longValue());
            }
        }
        return out;
    }
}
