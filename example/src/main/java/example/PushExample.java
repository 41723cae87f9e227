/*
 * Exercises the bill push helpers and the relation builder against the record store and SQL
 * tables. For bill-push it builds the source ids from a single id or an ids array, calls the
 * chosen push helper, then reads the bill tracker table and asks each lookup helper about the same
 * bills. Any other command replays save and delete actions on one set of relation rows and dumps
 * the tracker and link tables after each action.
 */
package example;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvilix.cbd.common.util.BOTPHelper;
import com.torvilix.cbd.common.util.EAMCBillRelationBuilder;
import com.torvilix.cbd.common.util.RelationRow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.LinkSetElement;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.standin.Database;

/** Pushing bills and looking up their links (BOTPHelper); relation rows written by SQL (EAMCBillRelationBuilder). */
final class PushExample {

    private PushExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        if ("bill-push".equals(command)) {
            push(input.getJSONObject("push"), report);
        } else {
            relation(input.getJSONObject("relation"), report);
        }
    }

    /** Calls one push helper as another plug-in would, then reports the links the lookup helpers see. */
    private static void push(JSONObject in, JSONObject report) {
        String source = in.getString("sourceEntity");
        String target = in.getString("targetEntity");
        String rule = in.getString("ruleId");
        Long id = in.getLong("id");
        // A single id takes precedence over ids; when neither is given, getJSONArray returns null
        // and this line throws NullPointerException.
        List<Long> ids = id != null ? List.of(id) : in.getJSONArray("ids").toJavaList(Long.class);
        List<DynamicObject> bills = new ArrayList<>();
        for (Long pk : ids) {
            DynamicObject bill = new DynamicObject(source);
            bill.set("id", pk);
            bills.add(bill);
        }
        // defaults stays null when the input has none, so the helpers receive null rather than an
        // empty map.
        Map<String, Object> defaults = null;
        if (in.getJSONObject("defaults") != null) {
            defaults = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : in.getJSONObject("defaults").entrySet()) {
                // Each default is converted like a record field, so date strings and nested
                // objects arrive typed.
                defaults.put(e.getKey(), Host.value(e.getKey(), e.getValue()));
            }
        }
        try {
            Object returned;
            switch (in.getString("helper")) {
                case "push":
                    if (id != null) {
                        // Without a ruleId the overloads that take no rule are chosen; a single id
                        // picks the single-id overloads, otherwise the list overloads are used.
                        returned = rule == null ? BOTPHelper.push(source, target, id) : BOTPHelper.push(source, target, rule, id);
                    } else {
                        returned = rule == null ? BOTPHelper.push(source, target, ids) : BOTPHelper.push(source, target, rule, ids);
                    }
                    break;
                case "pushBill":
                    // Only the first bill is pushed; an empty ids array makes get(0) throw
                    // IndexOutOfBoundsException.
                    returned = BOTPHelper.pushBill(source, target, bills.get(0), defaults);
                    break;
                case "pushBills":
                    returned = BOTPHelper.pushBills(source, target, bills, defaults);
                    break;
                default:
                    throw new IllegalArgumentException("unknown helper " + in.getString("helper") + " (push, pushBill, pushBills)");
            }
            report.put("returned", Host.json(returned));
        } catch (KDBizException e) {
            report.put("error", "KDBizException: " + e.getMessage());
        }
        List<Map<String, Object>> tracker = Database.query("SELECT * FROM T_BOTP_BillTracker ORDER BY FID");
        // Target ids come from every tracker row's FTBILLID, in FID order, not only from the rows
        // this push wrote.
        Long[] targetIds = tracker.stream().map(r -> ((Number) r.get("FTBILLID")).longValue()).toArray(Long[]::new);
        JSONObject pushed = new JSONObject(true);
        ids.forEach(pk -> pushed.put(String.valueOf(pk), BOTPHelper.isPush(source, pk)));
        JSONObject links = new JSONObject(true);
        links.put("T_BOTP_BillTracker", Host.json(tracker));
        links.put("findTargetBills", Host.json(BOTPHelper.findTargetBills(source, ids.toArray(new Long[0]))));
        // findSourceBills is asked from the target side, using those tracker target ids.
        links.put("findSourceBills", Host.json(BOTPHelper.findSourceBills(target, targetIds)));
        links.put("isPush", pushed);
        report.put("links", links);
    }

    /** Runs the actions (save or delete) in order on the rows; after each, the rows of the tracker and link tables. */
    private static void relation(JSONObject in, JSONObject report) {
        String target = in.getString("targetEntity");
        EAMCBillRelationBuilder builder = new EAMCBillRelationBuilder(in.getString("sourceEntity"), target);
        LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(target);
        // The link set needs at least two items, because the second item's table is the link table
        // dumped next to the general tracker and the link set's own tracker table.
        List<String> tables = List.of("T_BOTP_BillTracker", linkSet.getTrackerTable(), linkSet.getItems().get(1).getTableName());
        JSONArray steps = new JSONArray();
        for (Object action : in.getJSONArray("actions")) {
            // Rows are rebuilt from the input for every action, so each action gets new
            // RelationRow objects carrying the same ids.
            List<RelationRow> rows = new ArrayList<>();
            for (Object o : in.getJSONArray("rows")) {
                JSONObject r = (JSONObject) o;
                RelationRow row = new RelationRow();
                row.setsBillid(r.getLong("sourceBillId"));
                row.setTsId(r.getLong("sourceEntryId"));
                row.setTbillId(r.getLong("targetBillId"));
                row.setTtid(r.getLong("targetEntryId"));
                rows.add(row);
            }
            if ("save".equals(action)) {
                builder.saveRelation(rows);
            } else if ("delete".equals(action)) {
                builder.deleteRations(rows);
            } else {
                // An unknown action throws after earlier actions have already written their rows,
                // and then no steps are reported.
                throw new IllegalArgumentException("unknown action " + action + " (save, delete)");
            }
            JSONObject step = new JSONObject(true).fluentPut("action", action);
            // Each table is dumped whole, ordered by its first column.
            tables.forEach(t -> step.put(t, Host.json(Database.query("SELECT * FROM " + t + " ORDER BY 1"))));
            steps.add(step);
        }
        report.put("steps", steps);
    }
}
