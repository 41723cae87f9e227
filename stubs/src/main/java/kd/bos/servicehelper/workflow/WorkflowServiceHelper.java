// Stand-in of the host platform: workflow queries, answered from the approval records (wf_approvalrecord) in the store.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class WorkflowServiceHelper {

    /** The bill's records (businesskey, activityname, user, message, result) by activity name, in stored order. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        Map<String, Group> groups = new LinkedHashMap<>();
        QFilter ofBill = new QFilter("businesskey", "=", businessKey);
        for (DynamicObject r : Store.find("wf_approvalrecord", new QFilter[]{ofBill})) {
            Long user = r.get("user") == null ? null : r.getLong("user");
            groups.computeIfAbsent(r.getString("activityname"), Group::new).children
                    .add(new Item(user, r.getString("message"), r.getString("result")));
        }
        return new ArrayList<>(groups.values());
    }

    private static final class Group implements IApprovalRecordGroup {
        private final String activityName;
        private final List<IApprovalRecordItem> children = new ArrayList<>();

        Group(String activityName) {
            this.activityName = activityName;
        }

        @Override
        public String getActivityName() {
            return activityName;
        }

        @Override
        public List<IApprovalRecordItem> getChildren() {
            return children;
        }
    }

    private record Item(Long userId, String message, String result) implements IApprovalRecordItem {
        @Override
        public Long getUserId() {
            return userId;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getResult() {
            return result;
        }
    }
}
